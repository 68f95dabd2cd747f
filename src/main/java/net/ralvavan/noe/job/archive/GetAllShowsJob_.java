/*
 * Subclass that supplies GetAllShowsJob's app and client. getInstance_ creates it with a context,
 * and init_ looks up the app singleton and an ApiClient for that context.
 */
package net.ralvavan.noe.job.archive;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetAllShowsJob_ extends GetAllShowsJob {
    private Context context_;

    private GetAllShowsJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetAllShowsJob_ getInstance_(Context context) {
        return new GetAllShowsJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Swaps in a new context and calls init_ again, refreshing both fields.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
