/*
 * Fetches the detail of one show by its id and posts it on the default EventBus, together with the
 * DownloadShowDetailEvent given to withEvent. The setters store the id, that event and a
 * warn-sooner time before the job is added. The callback runs compoundPrimaryKey on the item,
 * restores its earlier notification id, applies the warn-sooner time and posts
 * GetShowDetailSuccessEvent. HTTP errors, empty bodies, transport failures and cancellation each
 * post GetShowDetailFailedEvent.
 */
package net.ralvavan.noe.job.video;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.client.ApiClient;
import net.ralvavan.noe.client.ClientFailReason;
import net.ralvavan.noe.eventbus.network.shows.GetShowDetailFailedEvent;
import net.ralvavan.noe.eventbus.network.shows.GetShowDetailSuccessEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.DownloadShowDetailEvent;
import net.ralvavan.noe.job.Priority;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetShowDetailJob extends Job {

    public static final String TAG = GetShowDetailJob.class.getSimpleName();

    ApiClient client;
    NoeApp app;

    private String id;
    /**
     * This job never reads the event; it is passed back untouched in the success event.
     */
    private DownloadShowDetailEvent event;
    /**
     * This value is boxed, so it stays null when withTimeSooner is never called, and
     * setWarnSoonerInMilis then receives that null.
     */
    private Long timeSooner;

    public GetShowDetailJob() {
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags("CANCEL"));
    }

    public GetShowDetailJob withShowId(String showId) {
        this.id = showId;
        return this;
    }

    public GetShowDetailJob withEvent(DownloadShowDetailEvent event){
        this.event = event;
        return this;
    }

    public GetShowDetailJob withTimeSooner(Long timeSooner){
        this.timeSooner = timeSooner;
        return this;
    }


    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }

    @Override
    public void onRun() {
        // The id is passed to getSerialDetail as it is, and it stays null if withShowId was never
        // called.
        client.getService().getSerialDetail(id).enqueue(new Callback<VideoItem>() {
            @Override
            public void onResponse(Call<VideoItem> call, Response<VideoItem> response) {
                // A success without a body has no detail to post: it is a failure too.
                if (!response.isSuccessful() || call.isCanceled() || response.body() == null) {
                    Log.d(TAG, "onFailure code: " + response.code());
                    EventBus.getDefault().post(new GetShowDetailFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                    return;
                }
                Log.d(TAG, "Success: " + response.body().toString());

                VideoItem videoItem = response.body();
                if (videoItem != null) {
                    // compoundPrimaryKey runs before the notification id lookup, so the lookup
                    // receives the item after this call has acted on it.
                    videoItem.compoundPrimaryKey();
                }
                videoItem.setNotificationId(SubscriptionUtils.retrievePreviouslySetNotificationId(videoItem));
                // The warn-sooner time is applied last, after the notification id, on the item
                // that gets posted.
                videoItem.setWarnSoonerInMilis(timeSooner);
                EventBus.getDefault().post(new GetShowDetailSuccessEvent(videoItem, event));
            }

            @Override
            public void onFailure(Call<VideoItem> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                EventBus.getDefault().post(new GetShowDetailFailedEvent().withMessage(t.getMessage()));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new GetShowDetailFailedEvent().withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable from onRun cancels the job immediately, and onCancel posts the failure.
        throwable.printStackTrace();
        return RetryConstraint.CANCEL;
    }
}
