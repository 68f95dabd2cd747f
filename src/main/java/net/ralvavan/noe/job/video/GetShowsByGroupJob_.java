/*
 * Creates a GetShowsByGroupJob whose app and client fields are filled from a Context. rebind
 * refreshes them for a new Context.
 */
package net.ralvavan.noe.job.video;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetShowsByGroupJob_ extends GetShowsByGroupJob {
    private Context context_;

    private GetShowsByGroupJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetShowsByGroupJob_ getInstance_(Context context) {
        return new GetShowsByGroupJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Replaces the stored Context and runs init_ again, so client is looked up once more for the
     * new Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
