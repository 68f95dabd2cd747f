/*
 * GetActualJob with its app and client fields filled in. getInstance_ builds one for a context,
 * and init_ resolves the app singleton and an ApiClient for that context.
 */
package net.ralvavan.noe.job.archive;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetActualJob_ extends GetActualJob {
    private Context context_;

    private GetActualJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetActualJob_ getInstance_(Context context) {
        return new GetActualJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Replaces the context and reruns init_, so both fields are resolved again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
