/*
 * Fetches the current stream from the API with only the install id and posts the StreamItem on the
 * default EventBus. Before posting, its program list is replaced by a processed copy with primary
 * keys, renewed notification ids and subscription marks. The Retrofit call runs asynchronously, so
 * the callback, not onRun, posts a success or failed event. A cancellation by the queue also posts
 * a failed event with a message built from the cancel reason.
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
import net.ralvavan.noe.eventbus.network.stream.GetStreamFailedEvent;
import net.ralvavan.noe.eventbus.network.stream.GetStreamSuccessEvent;
import net.ralvavan.noe.job.Priority;
import net.ralvavan.noe.model.entity.stream.StreamItem;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetStreamJob extends Job {
    public static final String TAG = GetStreamJob.class.getSimpleName();
    // Injected by GetStreamJob_
    NoeApp app;
    ApiClient client;

    public GetStreamJob() {
        // The queue runs this job only when network is available, and callers can cancel it by the
        // CANCEL tag.
        super(new Params(Priority.MID).requireNetwork().addTags("CANCEL"));
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }

    @Override
    public void onRun() {
        client.getService().getStream(app.getInstallId()).enqueue(new Callback<StreamItem>() {
            @Override
            public void onResponse(Call<StreamItem> call, Response<StreamItem> response) {
                // The success branch needs a successful status, a call that was not cancelled and
                // a non-null body. Anything else posts a failure message based on the status code.
                if (response.isSuccessful() && !call.isCanceled() && response.body() != null) {
                    List<VideoItem> list = Utils.setPrimaryKeys(response.body().getProgram());
                    SubscriptionUtils.renewNotificationIds(list);
                    List<VideoItem> items = SubscriptionUtils.checkSubscribed(list);
                    // Writes the processed list back into the body, so the posted StreamItem
                    // carries the keyed, subscription-checked program rather than the raw one.
                    response.body().setProgram(items);

                    Log.d(TAG, "Success: " + response.body().toString());
                    EventBus.getDefault().post(new GetStreamSuccessEvent(response.body()));
                } else {
                    Log.d(TAG, "onFailure code: " + response.code());
                    EventBus.getDefault().post(new GetStreamFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                }
            }

            @Override
            public void onFailure(Call<StreamItem> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                EventBus.getDefault().post(new GetStreamFailedEvent().withMessage(t.getMessage()));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Maps the integer cancel reason to a message so subscribers still get a failed event.
        EventBus.getDefault().post(new GetStreamFailedEvent().withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        // Returning CANCEL means a throwable from onRun is never retried and ends in onCancel.
        return RetryConstraint.CANCEL;
    }
}
