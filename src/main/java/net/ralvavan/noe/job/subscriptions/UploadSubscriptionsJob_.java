/*
 * Builds UploadSubscriptionsJob instances with their client already set. getInstance_ keeps the
 * Context, init_ takes the client from ApiClient_ for it, and rebind repeats that lookup for a new
 * Context.
 */
package net.ralvavan.noe.job.subscriptions;

import android.content.Context;

import net.ralvavan.noe.client.ApiClient_;

public final class UploadSubscriptionsJob_
    extends UploadSubscriptionsJob
{

    private Context context_;

    private UploadSubscriptionsJob_(Context context) {
        context_ = context;
        init_();
    }

    public static UploadSubscriptionsJob_ getInstance_(Context context) {
        return new UploadSubscriptionsJob_(context);
    }

    private void init_() {
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Replaces the stored context and looks up the client again.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
