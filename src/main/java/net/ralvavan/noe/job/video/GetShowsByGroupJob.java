/*
 * Fetches one page of shows for a group id from the API and reports the result on the default
 * EventBus. Callers set the id and paging with withId and withPaging before adding the job to the
 * queue, and app and client must already be set. onRun only starts an asynchronous Retrofit call.
 * Its callback then posts either a success event with the processed items or a failed event with a
 * reason message. A cancellation by the queue also posts a failed event, so subscribers get a
 * failure message on that path too.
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
import net.ralvavan.noe.eventbus.network.shows.GetShowsByGroupIdFailedEvent;
import net.ralvavan.noe.eventbus.network.shows.GetShowsByGroupIdSuccessEvent;
import net.ralvavan.noe.job.Priority;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetShowsByGroupJob extends Job {
    public static final String TAG = GetShowsByGroupJob.class.getSimpleName();
    private String id;
    /**
     * Starts as a fresh Paging so onRun can read page and count even when withPaging is never
     * called.
     */
    private Paging paging = new Paging();
    // Injected by GetShowsByGroupJob_
    NoeApp app;
    ApiClient client;

    public GetShowsByGroupJob() {
        // requireNetwork makes the queue hold the job until a connection exists. The CANCEL tag
        // lets callers cancel this job by tag, together with other jobs that share the tag.
        super(new Params(Priority.MID).requireNetwork().addTags("CANCEL"));
    }

    public GetShowsByGroupJob withId(String id) {
        this.id = id;
        return this;
    }

    public GetShowsByGroupJob withPaging(Paging paging) {
        this.paging = paging;
        return this;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }

    @Override
    public void onRun() {
        // enqueue returns at once, so onRun finishes before the response arrives. Errors from the
        // HTTP exchange therefore come back through the callback, not as exceptions thrown to the
        // queue.
        client.getService().getShowsByGroupId(id, paging.getPage(), paging.getCount(), app.getInstallId()).enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                // A response that succeeded over HTTP but was cancelled or has no body still takes
                // the failure branch. There the reason is built from its status code, even when
                // that code is 2xx.
                if (response.isSuccessful() && !call.isCanceled() && response.body() != null) {
                    // Items get primary keys, then renewed notification ids, then a subscription
                    // check, in that order. The event carries the list that checkSubscribed
                    // returns.
                    List<VideoItem> list = Utils.setPrimaryKeys(response.body());
                    SubscriptionUtils.renewNotificationIds(list);
                    List<VideoItem> items = SubscriptionUtils.checkSubscribed(list);
                    Log.d(TAG, "Success: " + response.body().toString());
                    EventBus.getDefault().post(new GetShowsByGroupIdSuccessEvent(items));
                } else {
                    Log.d(TAG, "onFailure code: " + response.code());
                    EventBus.getDefault().post(new GetShowsByGroupIdFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                }
            }

            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                EventBus.getDefault().post(new GetShowsByGroupIdFailedEvent().withMessage(t.getMessage()));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Called when the queue gives up on the job, including after shouldReRunOnThrowable below
        // returns CANCEL. The integer cancel reason is mapped to a message string.
        EventBus.getDefault().post(new GetShowsByGroupIdFailedEvent().withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        // There are no retries: any exception thrown out of onRun cancels the job at once, which
        // leads to onCancel and a failed event.
        return RetryConstraint.CANCEL;
    }
}
