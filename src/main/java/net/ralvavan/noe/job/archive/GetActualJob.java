/*
 * Requests the getActual video list for this install through the job queue and reports the outcome
 * only on EventBus. onRun starts an asynchronous Retrofit call. A successful body goes through the
 * primary-key and subscription helpers and is posted as GetVideosSuccessEvent. Every other outcome
 * posts GetVideosFailedEvent. The type set by withType travels in each event so subscribers can
 * match replies to requests.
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

public class GetActualJob extends Job {
    public static final String TAG = GetActualJob.class.getSimpleName();

    /**
     * GetActualJob_.init_ assigns app and client, and both must be set before onRun.
     */
    NoeApp app;

    ApiClient client;

    /**
     * Echoed in every posted event; stays 0 if withType is never called.
     */
    private int type;

    /**
     * Priority 500, held until a network is available; the CANCEL tag lets callers cancel it by
     * tag.
     */
    public GetActualJob() {
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags("CANCEL")
        );
    }


    public GetActualJob withType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }


    @Override
    public void onRun() {
        // enqueue returns at once, so HTTP failures arrive in the callback below, never in
        // shouldReRunOnThrowable.
        client.getService().getActual(app.getInstallId())
                .enqueue(new Callback<List<VideoItem>>() {
                    @Override
                    public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                        // A non-2xx code, a cancelled call or a null body all take the else
                        // branch; for example a 200 with no body reports FromHttpCode(200).
                        if (response.isSuccessful() && !call.isCanceled() && response.body() != null) {
                            List<VideoItem> items = Utils.setPrimaryKeys(response.body());
                            SubscriptionUtils.renewNotificationIds(items);
                            // checkSubscribed receives the list after keys and notification ids
                            // are set, and its result is what gets posted.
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
        // Also reached after shouldReRunOnThrowable returns CANCEL, so a throw from onRun still
        // ends in a failed event.
        EventBus.getDefault().post(new GetVideosFailedEvent(type).withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        // No retry for any throwable from onRun, whatever runCount is.
        return RetryConstraint.CANCEL;
    }
}
