/*
 * Fetches a page of news videos and posts them on the default EventBus. withPaging sets the page
 * and count before the job is added, and onRun sends them with the install id. The callback sets
 * primary keys, renews notification ids and marks subscriptions before it posts
 * GetNewsSuccessEvent. HTTP errors, empty bodies, transport failures and cancellation each post
 * GetNewsFailedEvent instead.
 */
package net.ralvavan.noe.job.video;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.client.ApiClient;
import net.ralvavan.noe.client.ClientFailReason;
import net.ralvavan.noe.eventbus.network.Paging;
import net.ralvavan.noe.eventbus.network.news.GetNewsFailedEvent;
import net.ralvavan.noe.eventbus.network.news.GetNewsSuccessEvent;
import net.ralvavan.noe.job.Priority;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetNewsJob extends Job {

    public static final String TAG = GetNewsJob.class.getSimpleName();

    /**
     * GetNewsJob_.init_ assigns client and app, and onRun reads both of them.
     */
    ApiClient client;
    NoeApp app;

    /**
     * Holds a new Paging unless withPaging replaces it.
     */
    private Paging paging = new Paging();

    public GetNewsJob() {
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags("CANCEL"));
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }

    public GetNewsJob withPaging(Paging paging) {
        this.paging = paging;
        return this;
    }

    @Override
    public void onRun() {
        client.getService().getNews(paging.getPage(), paging.getCount(), app.getInstallId()).enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                if (!response.isSuccessful() || call.isCanceled() || response.body() == null) {
                    Log.d(TAG, "onFailure code: " + response.code());
                    EventBus.getDefault().post(new GetNewsFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                    return;
                }

                List<VideoItem> videoItems = response.body();
                // setPrimaryKeys returns the list that the following steps work on, so its result
                // is kept in videoItems.
                videoItems = Utils.setPrimaryKeys(videoItems);
                SubscriptionUtils.renewNotificationIds(videoItems);
                // The list that gets posted is the one checkSubscribed returns, not videoItems.
                List<VideoItem> results = SubscriptionUtils.checkSubscribed(videoItems);
                Log.d(TAG, "Success: " + response.body().toString());

                EventBus.getDefault().post(new GetNewsSuccessEvent(results));
            }

            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                EventBus.getDefault().post(new GetNewsFailedEvent().withMessage(t.getMessage()));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new GetNewsFailedEvent().withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable from onRun cancels the job at once, and onCancel posts the failure. Errors
        // in the callback come after onRun has returned and never reach this method.
        throwable.printStackTrace();
        return RetryConstraint.CANCEL;
    }
}
