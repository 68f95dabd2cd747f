/*
 * Creates GetNewsJob instances that are ready to run. The private constructor stores the Context,
 * and init_ sets app from NoeApp_ and client from ApiClient_ for that Context. rebind repeats the
 * lookup with another Context.
 */
package net.ralvavan.noe.job.video;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetNewsJob_
    extends GetNewsJob
{

    private Context context_;

    private GetNewsJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetNewsJob_ getInstance_(Context context) {
        return new GetNewsJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Takes a new context and looks up app and client again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
