/*
 * Fetches a page of the newest items for this install through the job queue and reports the result
 * on EventBus alone. onRun passes the page, count, install id and videoOnly flag to an
 * asynchronous getNewest call. A successful body is keyed, given renewed notification ids and
 * checked against subscriptions, then posted as GetVideosSuccessEvent. Every other outcome posts
 * GetVideosFailedEvent with the type from withType.
 */
package net.ralvavan.noe.job.archive;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.client.ApiClient;
import net.ralvavan.noe.client.ClientFailReason;
import net.ralvavan.noe.eventbus.network.Paging;
import net.ralvavan.noe.eventbus.network.archive.GetVideosFailedEvent;
import net.ralvavan.noe.eventbus.network.archive.GetVideosSuccessEvent;
import net.ralvavan.noe.job.Priority;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetNewestJob extends Job {
    public static final String TAG = GetNewestJob.class.getSimpleName();

    /**
     * Assigned in GetNewestJob_.init_; app and client must be non-null when onRun runs.
     */
    NoeApp app;

    ApiClient client;

    /**
     * Copied into each event; stays 0 without withType.
     */
    private int type;

    /**
     * Defaults to a new Paging; replacing it with null would make onRun fail on getPage.
     */
    private Paging paging;

    /**
     * Boxed flag passed unchanged as the last getNewest argument; false unless video() changes it.
     */
    private Boolean videoOnly;

    /**
     * Priority 500, deferred until network is available, cancellable via the CANCEL tag.
     */
    public GetNewestJob() {
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags("CANCEL")
        );
        paging = new Paging();
        videoOnly = false;
    }


    public GetNewestJob withType(int type) {
        this.type = type;
        return this;
    }

    public GetNewestJob withPaging(Paging paging) {
        this.paging = paging;
        return this;
    }

    public GetNewestJob video(Boolean videoOnly) {
        this.videoOnly = videoOnly;
        return this;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }


    @Override
    public void onRun() {
        // All four arguments are read at run time; enqueue is async, so onRun returns before the
        // reply.
        client.getService().getNewest(paging.getPage(), paging.getCount(), app.getInstallId(), videoOnly)
                .enqueue(new Callback<List<VideoItem>>() {
                    @Override
                    public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                        // Only a 2xx reply with a non-null body on an uncancelled call counts as
                        // success; a 200 with no body reports FromHttpCode(200).
                        if (response.isSuccessful() && !call.isCanceled() && response.body() != null) {
                            List<VideoItem> items = Utils.setPrimaryKeys(response.body());
                            SubscriptionUtils.renewNotificationIds(items);
                            // The posted list is what checkSubscribed returns after keys and
                            // notification ids are applied.
                            items = SubscriptionUtils.checkSubscribed(items);
                            Log.d(TAG, "Success: " + response.body().toString());
                            EventBus.getDefault().post(new GetVideosSuccessEvent(items, type));
                        } else {
                            Log.d(TAG, "onFailure code: " + response.code());
                            EventBus.getDefault().post(new GetVideosFailedEvent(type).withMessage(ClientFailReason.FromHttpCode(response.code())));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + t.getMessage());
                        EventBus.getDefault().post(new GetVideosFailedEvent(type).withMessage(t.getMessage()));
                    }
                });
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Reached on tag cancellation and after shouldReRunOnThrowable returns CANCEL, so either
        // path posts a failure.
        EventBus.getDefault().post(new GetVideosFailedEvent(type).withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        // Any throwable from onRun cancels without retry, regardless of runCount.
        return RetryConstraint.CANCEL;
    }
}
