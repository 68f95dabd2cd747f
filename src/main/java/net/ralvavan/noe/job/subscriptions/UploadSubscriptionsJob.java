/*
 * Uploads the user's stored subscriptions to the server and reports the outcome on the default
 * EventBus. onRun reads the first Subscription from Realm and turns its user id and id lists into
 * a SubscriptionUpload through convertSubs. It then closes Realm and enqueues the upload, and the
 * callback posts a success or a failed event. When onRun throws, the queue reruns the job a
 * limited number of times, and after that onCancel posts the failure.
 */
package net.ralvavan.noe.job.subscriptions;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.client.ApiClient;
import net.ralvavan.noe.client.ClientFailReason;
import net.ralvavan.noe.eventbus.network.subscriptions.PostSubscriptionsFailedEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.PostSubscriptionsSuccessEvent;
import net.ralvavan.noe.job.Priority;
import net.ralvavan.noe.model.entity.subscription.Subscription;
import net.ralvavan.noe.model.entity.subscription.SubscriptionUpload;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadSubscriptionsJob extends Job {

    public static final String TAG = UploadSubscriptionsJob.class.getSimpleName();

    /**
     * UploadSubscriptionsJob_ sets this field in init_, and onRun needs it to be non-null.
     */
    ApiClient client;

    public UploadSubscriptionsJob() {
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags("CANCEL"));
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }

    /**
     * The Realm instance opened here is closed once the upload holds its own copy of the ids.
     */
    @Override
    public void onRun() throws Throwable {

        Realm db = NoeApp.getDb();
        // findFirst reads a single record. If none is stored it returns null, convertSubs then
        // throws, and the throw goes through shouldReRunOnThrowable.
        Subscription subscription = db.where(Subscription.class).findFirst();

        SubscriptionUpload upload;
        try {
            upload = convertSubs(subscription);
        } finally {
            db.close();
        }
        // The request is enqueued only after Realm is closed, so it carries the lists that
        // convertSubs copied.
        client.getService().uploadSubscriptions(upload).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // A canceled call is reported like an HTTP error, using the code of the response.
                if (!response.isSuccessful() || call.isCanceled()) {
                    Log.d(TAG, "onFailure code: " + response.code());
                    EventBus.getDefault().post(new PostSubscriptionsFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                    return;
                }

                Log.d(TAG, "Successfully uploaded subscriptions");
                EventBus.getDefault().post(new PostSubscriptionsSuccessEvent());
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                EventBus.getDefault().post(new PostSubscriptionsFailedEvent().withMessage(t.getMessage()));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new PostSubscriptionsFailedEvent().withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // runCount counts the runs so far, so a throw on runs 1 to 4 leads to a retry and a throw
        // on the fifth run cancels the job and calls onCancel. Network errors arrive in onFailure
        // instead and are never retried.
        if (runCount < 5) {
            return RetryConstraint.RETRY;
        }
        throwable.printStackTrace();
        return RetryConstraint.CANCEL;
    }

    /**
     * Fills new ArrayLists with addAll, so the upload holds plain lists separate from the Realm
     * object, and copies the user id as it is.
     */
    private SubscriptionUpload convertSubs(Subscription subscription){

        SubscriptionUpload subscriptionUpdate = new SubscriptionUpload();

        List<String> showIds = new ArrayList<>();
        List<String> serialIds = new ArrayList<>();

        showIds.addAll(subscription.getShowIds());
        serialIds.addAll(subscription.getSerialIds());

        subscriptionUpdate.setUserId(subscription.getUserId());
        subscriptionUpdate.setShowIds(showIds);
        subscriptionUpdate.setSerialIds(serialIds);

        return subscriptionUpdate;
    }
}
