/*
 * Supplies GetShowDetailJob instances with their dependencies set. The constructor stores the
 * Context and calls init_, which takes app from NoeApp_ and client from ApiClient_ for it. rebind
 * swaps the Context and runs that lookup again.
 */
package net.ralvavan.noe.job.video;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

public final class GetShowDetailJob_
    extends GetShowDetailJob
{

    private Context context_;

    private GetShowDetailJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetShowDetailJob_ getInstance_(Context context) {
        return new GetShowDetailJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Looks up app and client again with the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
