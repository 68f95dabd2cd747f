/*
 * Produces GetScheduleJob instances with their dependencies set. The constructor keeps the Context
 * and calls init_, which takes app from NoeApp_ and client from ApiClient_ for that Context.
 * rebind swaps the Context and runs init_ again.
 */
package net.ralvavan.noe.job.video;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetScheduleJob_
    extends GetScheduleJob
{

    private Context context_;

    private GetScheduleJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetScheduleJob_ getInstance_(Context context) {
        return new GetScheduleJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Changes the context and looks up app and client again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
