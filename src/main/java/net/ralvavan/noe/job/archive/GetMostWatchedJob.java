/*
 * Loads the most-watched video list for this install through the job queue, with the result posted
 * only on EventBus. onRun issues an asynchronous getMostWatched call. On a usable reply it sets
 * primary keys, renews notification ids and marks subscriptions before posting
 * GetVideosSuccessEvent. HTTP errors, transport failures and job cancellation all post
 * GetVideosFailedEvent. Each event carries the type given to withType.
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

public class GetMostWatchedJob extends Job {
    public static final String TAG = GetMostWatchedJob.class.getSimpleName();

    /**
     * Filled by GetMostWatchedJob_.init_; onRun needs app and client set first.
     */
    NoeApp app;

    ApiClient client;

    /**
     * Tag returned with each event; 0 by default.
     */
    private int type;

    /**
     * Priority 500, requires network, tagged CANCEL so it can be cancelled in a group.
     */
    public GetMostWatchedJob() {
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags("CANCEL")
        );
    }


    public GetMostWatchedJob withType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }


    @Override
    public void onRun() {
        // Asynchronous, so onRun returns immediately and outcomes reach only this callback, not
        // the retry hook.
        client.getService().getMostWatched(app.getInstallId())
                .enqueue(new Callback<List<VideoItem>>() {
                    @Override
                    public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                        // Non-2xx, cancelled or empty replies fail; for example a 500 posts
                        // FromHttpCode(500).
                        if (response.isSuccessful() && !call.isCanceled() && response.body() != null) {
                            List<VideoItem> items = Utils.setPrimaryKeys(response.body());
                            SubscriptionUtils.renewNotificationIds(items);
                            // The list is replaced by checkSubscribed's result, which runs after
                            // notification ids are renewed.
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
        // Invoked on tag cancellation and after the CANCEL below, turning both into failed events.
        EventBus.getDefault().post(new GetVideosFailedEvent(type).withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        // Never retries; any throwable from onRun cancels the job.
        return RetryConstraint.CANCEL;
    }
}
