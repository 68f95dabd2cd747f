/*
 * Downloads the schedule for one date, stores it in Realm and announces that date on the default
 * EventBus. withDate sets the date, and onRun strips its hyphens and requests the schedule with
 * the install id. The callback takes the first Day of the reply and gives its program list keys,
 * subscription marks and notification ids. It wraps that list in a new Day inside a Program and
 * writes both the raw Day and the Program in one transaction. HTTP errors, empty replies, a Day
 * without a program and transport failures each post GetScheduleFailedEvent.
 */
package net.ralvavan.noe.job.video;

import android.util.Log;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.client.ApiClient;
import net.ralvavan.noe.client.ClientFailReason;
import net.ralvavan.noe.eventbus.network.schedule.GetScheduleFailedEvent;
import net.ralvavan.noe.eventbus.network.schedule.GetScheduleSuccessEvent;
import net.ralvavan.noe.job.Priority;
import net.ralvavan.noe.model.entity.schedule.Day;
import net.ralvavan.noe.model.entity.schedule.Program;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetScheduleJob extends Job {

    public static final String TAG = GetScheduleJob.class.getSimpleName();

    ApiClient client;
    NoeApp app;

    /**
     * The date is kept as it was given: the success event carries this value with its hyphens,
     * while the request uses a copy without them.
     */
    private String date;

    public GetScheduleJob() {
        super(new Params(Priority.MID)
                .requireNetwork()
                .addTags("CANCEL"));
    }

    public GetScheduleJob withDate(String date) {
        this.date = date;
        return this;
    }

    @Override
    public void onAdded() {
        Log.d(TAG, "onAdded: " + TAG);
    }

    @Override
    public void onRun() {

        // A null or empty date ends the run with no request and with no event posted.
        if (date == null || date.isEmpty()) {
            return;
        }

        // This local variable shadows the field, so "ab-cd" is sent as "abcd", and the callback
        // reaches the field through GetScheduleJob.this.date.
        String date = this.date.replace("-", "");

        client.getService().getSchedule(app.getInstallId(), date).enqueue(new Callback<List<Day>>() {
            @Override
            public void onResponse(Call<List<Day>> call, Response<List<Day>> response) {
                // A success without a body or without any Day has no schedule to store: a failure.
                if (!response.isSuccessful() || call.isCanceled() || response.body() == null || response.body().isEmpty()) {
                    Log.d(TAG, "onFailure code: " + response.code());
                    EventBus.getDefault().post(new GetScheduleFailedEvent().withMessage(ClientFailReason.FromHttpCode(response.code())));
                    return;
                }

                // Realm is opened inside the callback, and both the no-program branch and the
                // success path close it before posting.
                Realm db = NoeApp.getDb();
                Program schedule = new Program();
                RealmList<Day> toDownloadPrograms = new RealmList<>();

                // Only the first Day is used.
                Day todaySchedule = response.body().get(0);

                // A Day with a null or empty program posts the fixed "No Program" message, not a
                // message built from the HTTP code.
                if (todaySchedule.getProgram() == null || todaySchedule.getProgram().isEmpty()) {
                    EventBus.getDefault().post(new GetScheduleFailedEvent().withMessage("No Program"));
                    db.close();
                    return;
                }

                // Keys must be set before checkSubscribed. The processed list is wrapped in a new
                // Day, which the stored Program holds for rescheduling the alarms.
                List<VideoItem> programs = SubscriptionUtils.checkSubscribed(Utils.setPrimaryKeys(todaySchedule.getProgram()));
                SubscriptionUtils.renewNotificationIds(programs);

                Day day = new Day();
                day.setProgram(SubscriptionUtils.listToRealmList(programs));
                day.setDate(todaySchedule.getDate());
                toDownloadPrograms.add(day);
                schedule.setDays(toDownloadPrograms);

                // Both objects are written in one transaction, so neither one is stored without
                // the other.
                db.executeTransaction(bgRealm -> {
                    bgRealm.copyToRealmOrUpdate(todaySchedule);
                    bgRealm.copyToRealmOrUpdate(schedule);
                });

                db.close();

                Log.d(TAG, "Success got program: " + GetScheduleJob.this.date);
                // The event carries the field value with its hyphens, not the stripped copy that
                // was sent.
                EventBus.getDefault().post(new GetScheduleSuccessEvent(GetScheduleJob.this.date));

            }

            @Override
            public void onFailure(Call<List<Day>> call, Throwable t) {
                Log.d(TAG, "onFailure: " + t.getMessage());
                EventBus.getDefault().post(new GetScheduleFailedEvent().withMessage(t.getMessage()));
            }
        });
    }

    @Override
    protected void onCancel(int cancelReason, Throwable throwable) {
        EventBus.getDefault().post(new GetScheduleFailedEvent().withMessage(ClientFailReason.FromJobCode(cancelReason)));
    }

    @Override
    protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
        // Any throwable from onRun cancels the job at once, and onCancel posts the failure.
        throwable.printStackTrace();
        return RetryConstraint.CANCEL;
    }
}
