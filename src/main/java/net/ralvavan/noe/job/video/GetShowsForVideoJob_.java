/*
 * Creates a GetShowsForVideoJob with app and client taken from the given Context. rebind points
 * the job at another Context and reloads both.
 */
package net.ralvavan.noe.job.video;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetShowsForVideoJob_ extends GetShowsForVideoJob {
    private Context context_;

    private GetShowsForVideoJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetShowsForVideoJob_ getInstance_(Context context) {
        return new GetShowsForVideoJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Stores the new Context before calling init_, because init_ reads context_ to get the client.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
