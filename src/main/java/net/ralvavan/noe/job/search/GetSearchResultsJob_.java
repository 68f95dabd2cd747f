package net.ralvavan.noe.job.search;

import android.content.Context;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.client.ApiClient_;

/**
 * Subclass that fills in the app and client fields through init_ at construction.
 */
public final class GetSearchResultsJob_
    extends GetSearchResultsJob
{

    private Context context_;

    private GetSearchResultsJob_(Context context) {
        context_ = context;
        init_();
    }

    public static GetSearchResultsJob_ getInstance_(Context context) {
        return new GetSearchResultsJob_(context);
    }

    private void init_() {
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(context_);
    }

    /**
     * Swaps the context and looks up app and client again, for instance when the job is used with a
     * different Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
