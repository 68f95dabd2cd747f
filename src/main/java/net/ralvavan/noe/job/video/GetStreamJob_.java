/*
 * Creates a GetStreamJob whose app and client are resolved from a Context. rebind swaps in another
 * Context and resolves them again.
 */
package net.ralvavan.noe.job.video;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetStreamJob_ extends GetStreamJob {
    private Context context_;

    private GetStreamJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetStreamJob_ getInstance_(Context context) {
        return new GetStreamJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Calls init_ again after storing the Context, so client is looked up for the new Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
