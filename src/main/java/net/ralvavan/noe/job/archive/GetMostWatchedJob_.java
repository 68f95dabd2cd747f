/*
 * GetMostWatchedJob with app and client supplied. getInstance_ takes a context, and init_ fetches
 * the app singleton and an ApiClient for that context.
 */
package net.ralvavan.noe.job.archive;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetMostWatchedJob_ extends GetMostWatchedJob {
    private Context context_;

    private GetMostWatchedJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetMostWatchedJob_ getInstance_(Context context) {
        return new GetMostWatchedJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Points the job at another context and reruns init_ to resolve both fields again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
