/*
 * Subclass that gives GetNewestJob its app and client. getInstance_ creates it for a context, and
 * init_ obtains the app singleton and an ApiClient for that context.
 */
package net.ralvavan.noe.job.archive;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetNewestJob_ extends GetNewestJob {
    private Context context_;

    private GetNewestJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetNewestJob_ getInstance_(Context context) {
        return new GetNewestJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Replaces the stored context and calls init_, re-resolving app and client.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
