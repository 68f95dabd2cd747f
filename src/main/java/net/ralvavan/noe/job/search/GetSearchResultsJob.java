/*
 * Sends a search request from the job queue and reports the outcome as an event on the default
 * EventBus. The builder-style setters fill in the search text, paging and video-only flag before
 * the job is added. onRun sends these values with the install id and returns at once, because
 * enqueue answers later on a callback. The reply is read as raw JSON: an array becomes a list of
 * VideoItem and a success event. An object, any other shape, an HTTP error or a transport failure
 * each post GetSearchResultsFailedEvent.
 */
package net.ralvavan.noe.job.search;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.client.ApiClient;
import net.ralvavan.noe.client.ClientFailReason;
import net.ralvavan.noe.eventbus.network.Paging;
import net.ralvavan.noe.eventbus.network.search.GetSearchResultsFailedEvent;
import net.ralvavan.noe.eventbus.network.search.GetSearchResultsSuccessEvent;
import net.ralvavan.noe.job.Priority;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.model.network.SearchEmpty;
import net.ralvavan.noe.utils.SubscriptionUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetSearchResultsJob extends Job {

    public static final String TAG = GetSearchResultsJob.class.getSimpleName();

    /**
     * The GetSearchResultsJob_ subclass sets client and app in its init_ method, so onRun needs an
     * instance built through that subclass.
     */
    ApiClient client;
    NoeApp app;

    private String search;
    /**
     * Holds a fresh Paging unless withPaging replaces it, and it must not be null when onRun reads
     * the page and count.
     */
    private Paging paging = new Paging();
    /**
     * This boxed flag is false by default and is passed to getSearch as the last argument.
     */
    private Boolean videoOnly = false;

    public GetSearchResultsJob() {
        // The queue waits for network before running the job, and the CANCEL tag lets the job be
        // cancelled along with the other jobs that carry this tag.
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags("CANCEL"));
    }

    public GetSearchResultsJob withSearch(String search) {
        this.search = search;
        return this;
    }

    public GetSearchResultsJob withPaging(Paging paging) {
        this.paging = paging;
        return this;
    }

    public GetSearchResultsJob video(Boolean videoOnly) {
        this.videoOnly = videoOnly;
        return this;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }

    @Override
    public void onRun() {
        client.getService().getSearch(paging.getPage(), paging.getCount(), search, app.getInstallId(), videoOnly).enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // A cancelled call, or a success without a body, is treated like an HTTP error and
                // reports the code of the response it got.
                if (!response.isSuccessful() || call.isCanceled() || response.body() == null) {
                    Log.d(TAG, "onFailure code: " + response.code());
                    EventBus.getDefault().post(new GetSearchResultsFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                    return;
                }
                Log.d(TAG, "Success: " + response.body().toString());

                JsonElement res = response.body();
                // Only an array is parsed as results; an object is read as SearchEmpty, and
                // JsonNull or a primitive falls through to the final else branch.
                if (res.isJsonArray()) {

                    Gson gson = new Gson();

                    try {
                        // The TypeToken keeps the generic element type, so Gson builds VideoItem
                        // objects and not plain maps.
                        List<VideoItem> resultList = gson.fromJson(
                                res, new TypeToken<List<VideoItem>>() {
                                }.getType()
                        );

                        // Notification ids are renewed on the parsed list before it is posted, so
                        // subscribers receive the list after this step.
                        SubscriptionUtils.renewNotificationIds(resultList);
                        EventBus.getDefault().post(new GetSearchResultsSuccessEvent(resultList));

                    } catch (Exception e) {
                        // An array holds no search text: the failure carries only a message built
                        // from the HTTP code of a response that succeeded.
                        EventBus.getDefault().post(new GetSearchResultsFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                    }
                } else if (res.isJsonObject()) {
                    Gson gson = new Gson();

                    try {
                        SearchEmpty empty = gson.fromJson(
                                res, SearchEmpty.class
                        );
                        // An object reply has no results, so the failure event carries the search
                        // text from SearchEmpty through withResult, with a message built from a
                        // successful HTTP code.
                        EventBus.getDefault().post(new GetSearchResultsFailedEvent().withResult(empty.getSearchTxt()).withMessage(ClientFailReason.FromHttpCode(response.code())));
                    } catch (Exception e) {
                        EventBus.getDefault().post(new GetSearchResultsFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                    }

                } else {
                    Log.d(TAG, "onFailure code: " + response.code());
                    EventBus.getDefault().post(new GetSearchResultsFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                EventBus.getDefault().post(new GetSearchResultsFailedEvent().withMessage(t.getMessage()));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        // This runs when shouldReRunOnThrowable returns CANCEL or when the job is cancelled by
        // tag, and FromJobCode turns the reason code into the message.
        EventBus.getDefault().post(new GetSearchResultsFailedEvent().withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable from onRun ends the job without a retry. Failures inside the callback
        // never reach this method, because they happen after onRun has returned.
        throwable.printStackTrace();
        return RetryConstraint.CANCEL;
    }
}
