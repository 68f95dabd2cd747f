/*
 * Fetches one page of shows for this install through the job queue and reports only through
 * EventBus. onRun sends the page and count from its Paging with the install id in an asynchronous
 * Retrofit call. A successful body is run through the primary-key and subscription helpers and
 * posted as GetVideosSuccessEvent; any other outcome posts GetVideosFailedEvent. The withType
 * value is carried in every event so listeners can tell requests apart.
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

public class GetAllShowsJob extends Job {
    public static final String TAG = GetAllShowsJob.class.getSimpleName();

    /**
     * GetAllShowsJob_.init_ sets app and client, and onRun dereferences both.
     */
    NoeApp app;

    ApiClient client;

    /**
     * Returned in every event; 0 unless withType is called.
     */
    private int type;

    /**
     * Starts as a new Paging; withPaging must not pass null, because onRun calls getPage and
     * getCount on it.
     */
    private Paging paging;

    /**
     * Medium priority 500, waits for network, and is cancellable through the CANCEL tag.
     */
    public GetAllShowsJob() {
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags("CANCEL")
        );
        paging = new Paging();
    }


    public GetAllShowsJob withType(int type) {
        this.type = type;
        return this;
    }

    public GetAllShowsJob withPaging(Paging paging) {
        this.paging = paging;
        return this;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }


    @Override
    public void onRun() {
        // Page and count are read here when the job runs, not when it is built; the call is async,
        // so onRun finishes before any reply.
        client.getService().getShows(paging.getPage(), paging.getCount(), app.getInstallId())
                .enqueue(new Callback<List<VideoItem>>() {
                    @Override
                    public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                        // A 2xx reply with a body on an uncancelled call is the only success path;
                        // a 404 goes to FromHttpCode(404).
                        if (response.isSuccessful() && !call.isCanceled() && response.body() != null) {
                            List<VideoItem> items = Utils.setPrimaryKeys(response.body());
                            SubscriptionUtils.renewNotificationIds(items);
                            // The posted list is the one checkSubscribed returns, computed after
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
        // Runs both for tag cancellation and after the CANCEL below, so every stop posts a failed
        // event.
        EventBus.getDefault().post(new GetVideosFailedEvent(type).withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        // A throwable from onRun ends the job at once with no retry.
        return RetryConstraint.CANCEL;
    }
}
