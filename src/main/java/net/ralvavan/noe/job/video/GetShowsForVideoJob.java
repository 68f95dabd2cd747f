/*
 * Requests the shows that belong to one id and reports the outcome on the default EventBus as a
 * GetShowsById success or failed event. withId must be called before the job is queued, and app
 * and client must already be set. onRun starts an asynchronous Retrofit call, and the callback
 * decides which event to post. Apart from having no paging, it follows the same flow as
 * GetShowsByGroupJob.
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
import net.ralvavan.noe.eventbus.network.shows.GetShowsByIdFailedEvent;
import net.ralvavan.noe.eventbus.network.shows.GetShowsByIdSuccessEvent;
import net.ralvavan.noe.job.Priority;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetShowsForVideoJob extends Job {
    public static final String TAG = GetShowsForVideoJob.class.getSimpleName();

    // Injected by GetShowsForVideoJob_
    NoeApp app;
    ApiClient client;
    private String id;

    public GetShowsForVideoJob() {
        // The job waits for network and is tagged CANCEL, so callers can cancel it by that tag.
        super(new Params(Priority.MID).requireNetwork().addTags("CANCEL"));
    }

    public GetShowsForVideoJob withId(String id) {
        this.id = id;
        return this;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }


    @Override
    public void onRun() {
        // The request sends only the id and the app's install id. enqueue hands the response to
        // the callback later, so onRun returns before any result exists.
        client.getService().getShowsById(id, app.getInstallId()).enqueue(new Callback<List<VideoItem>>() {
            @Override
            public void onResponse(Call<List<VideoItem>> call, Response<List<VideoItem>> response) {
                // A cancelled call or a missing body counts as failure even when the HTTP status
                // is a success. The message is then derived from that status code.
                if (response.isSuccessful() && !call.isCanceled() && response.body() != null) {
                    // Adds primary keys, renews notification ids and marks subscriptions before
                    // posting. The success event gets the list from checkSubscribed, not the raw
                    // body.
                    List<VideoItem> list = Utils.setPrimaryKeys(response.body());
                    SubscriptionUtils.renewNotificationIds(list);
                    List<VideoItem> items = SubscriptionUtils.checkSubscribed(list);

                    Log.d(TAG, "Success: " + response.body().toString());
                    EventBus.getDefault().post(new GetShowsByIdSuccessEvent(items));
                } else {
                    Log.w(TAG, "onFailure code: " + response.code());
                    EventBus.getDefault().post(new GetShowsByIdFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                }
            }

            @Override
            public void onFailure(Call<List<VideoItem>> call, Throwable t) {
                Log.w(TAG, "onFailure: " + t.getMessage());
                EventBus.getDefault().post(new GetShowsByIdFailedEvent().withMessage(t.getMessage()));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // Turns the queue's cancel reason code into a message, so a cancelled job still ends with
        // a failed event.
        EventBus.getDefault().post(new GetShowsByIdFailedEvent().withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        throwable.printStackTrace();
        // Any throwable from onRun stops the job without retrying and routes to onCancel.
        return RetryConstraint.CANCEL;
    }
}
