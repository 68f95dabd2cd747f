/*
 * Manages a user's subscriptions to shows and serials, which are stored in a Realm database, and
 * the alarm notifications that follow from them. The dialog methods lead to subscribeShow or
 * removeSubscribedItem, or, for a serial, to a DownloadShowDetailEvent that carries the chosen
 * lead time. These methods change the single Subscription record and the VideoItem flags inside
 * transactions, then post a SubscriptionChangedEvent on EventBus. newProgramSet rebuilds alarms:
 * it cancels every alarm keyed by a stored notificationId, re-marks program items through
 * checkSubscribed, and schedules through setNotifications and scheduleNotification.
 * uploadSubscriptions merges serial ids into the subscription and queues an upload job.
 */
package net.ralvavan.noe.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Calendar;
import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.R;
import net.ralvavan.noe.eventbus.network.subscriptions.DownloadShowDetailEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.SubscriptionChangedEvent;
import net.ralvavan.noe.job.subscriptions.UploadSubscriptionsJob_;
import net.ralvavan.noe.model.entity.schedule.Day;
import net.ralvavan.noe.model.entity.schedule.Program;
import net.ralvavan.noe.model.entity.subscription.SubscribedSerial;
import net.ralvavan.noe.model.entity.subscription.Subscription;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.service.NotificationPublisher;

import org.greenrobot.eventbus.EventBus;

public class SubscriptionUtils {

    private static final String TAG = SubscriptionUtils.class.getSimpleName();

    /**
     * Item kinds returned by getItemType; showSubscriptionDialog uses them to decide which choices
     * to offer and how to read the one that is picked.
     */
    private static final int TYPE_SHOW_SERIAL = 0;
    private static final int TYPE_ONLY_SHOW = 1;
    private static final int TYPE_ONLY_SERIAL = 2;

    /**
     * Indices into the lead-time list of showDurationDialog. calculateTime maps each one to
     * milliseconds, and TIME_0MIN is the preselected choice.
     */
    private static final int TIME_0MIN = 0;
    private static final int TIME_5MIN = 1;
    private static final int TIME_15MIN = 2;
    private static final int TIME_30MIN = 3;
    private static final int TIME_1HOUR = 4;
    private static final int TIME_2HOUR = 5;
    private static final int TIME_1DAY = 6;


    /**
     * Marks each item as show-subscribed when its program id equals a subscribed program id,
     * ignoring case. Marks it serial-subscribed when its serial id matches a subscribed serial id;
     * the lead time is then copied from the stored only-serial item of that serial when one
     * exists. The list is changed in place and returned, and it comes back untouched when no
     * Subscription record exists. Each write joins an open transaction if there is one and
     * otherwise opens its own, so the method works both inside and outside a transaction.
     */
    public static List<VideoItem> checkSubscribed(List<VideoItem> videoItems) {
        Realm homeRealm = NoeApp.getDb();
        Subscription subscription = homeRealm.where(Subscription.class).findFirst();
        if (subscription == null) {
            return videoItems;
        }
        List<String> subscribedProgramIds = subscription.getProgramIds();
        List<String> subscribedSerialIds = subscription.getSerialIds();

        for (VideoItem videoItem : videoItems) {
            if (subscribedProgramIds != null) {
                for (String subProgramId : subscribedProgramIds) {
                    if (videoItem.getProgramId() != null) {
                        if (videoItem.getProgramId().equalsIgnoreCase(subProgramId)) {
                            if (homeRealm.isInTransaction()) {
                                videoItem.setShowSubscribed(true);
                            } else {
                                homeRealm.executeTransaction(realm -> videoItem.setShowSubscribed(true));
                            }
                        }
                    }
                }
            }
            if (subscribedSerialIds != null) {
                for (String serialId : subscribedSerialIds) {
                    if (videoItem.getSerialId() != null) {
                        if (videoItem.getSerialId().equalsIgnoreCase(serialId)) {

                            // The only-serial item holds the lead time chosen when the whole
                            // serial was subscribed (see subscribeSerial), and every episode
                            // shares it.
                            VideoItem serialVideoItem = homeRealm.where(VideoItem.class)
                                    .equalTo("isOnlySerial", true)
                                    .and()
                                    .equalTo("isSerialSubscribed", true)
                                    .and()
                                    .equalTo("serialId", videoItem.getSerialId())
                                    .findFirst();

                            // An episode whose serial has no stored lead time keeps its own
                            // warnSoonerInMilis but is still flagged below.
                            if (serialVideoItem != null && serialVideoItem.getWarnSoonerInMilis() != null) {
                                if (homeRealm.isInTransaction()) {
                                    videoItem.setWarnSoonerInMilis(serialVideoItem.getWarnSoonerInMilis());
                                } else {
                                    homeRealm.executeTransaction(realm -> {
                                        videoItem.setWarnSoonerInMilis(serialVideoItem.getWarnSoonerInMilis());
                                    });
                                }
                            }
                            if (homeRealm.isInTransaction()) {
                                videoItem.setSerialSubscribed(true);
                            } else {
                                homeRealm.executeTransaction(realm -> videoItem.setSerialSubscribed(true));
                            }
                        }
                    }
                }
            }
        }
        // Closes the instance obtained at the start once every item has been checked.
        homeRealm.close();
        return videoItems;
    }

    /**
     * Routes a click to the subscribe or unsubscribe dialog and passes along the first stored
     * Subscription as found.
     */
    public static void setItemSubscribed(Context context, VideoItem videoItem, boolean subscribe) {
        // Check if user's subscription file already exists
        Realm customRealm = NoeApp.getDb();
        Subscription subscription = customRealm.where(Subscription.class).findFirst();
        if (subscribe) {
            // Click was on Subscribe
            showSubscriptionDialog(context, videoItem, subscription);
        } else {
            // Click was on Unsubscribe
            showUnsubscribeDialog(context, videoItem, subscription);
        }
    }

    /**
     * Asks for confirmation; only the positive button reaches removeSubscribedItem, and the
     * negative one just dismisses the dialog.
     */
    private static void showUnsubscribeDialog(Context context, VideoItem videoItem, Subscription subscription) {
        new MaterialDialog.Builder(context)
                .title("Zrušit upozornění")
                .items("Opravdu chcete zrušit upozornění?")
                .autoDismiss(true)
                .positiveText("Ano")
                .negativeText("Ne")
                .onNegative((MaterialDialog dialog, DialogAction which) -> dialog.dismiss())
                .onPositive((MaterialDialog dialog, DialogAction which) ->
                        removeSubscribedItem(context, videoItem, subscription))
                .show();
    }

    private static void removeSubscribedItem(Context context, VideoItem videoItem, Subscription subscription) {
        // The alarms are cancelled while every item is still stored, since the item may be
        // deleted below.
        deleteAllScheduledNotifications(context);
        // All of the changes below run in one transaction, so the id removal, the flag change and
        // the delete commit together.
        NoeApp.getDb().executeTransaction(realm -> {
            // Decided before any id is removed, because the serial id is taken out of that same
            // list just below.
            boolean isSerial = subscription.getSerialIds().contains(videoItem.getSerialId());
            // Removing subscription from subscription object in custom realm
            subscription.getUniqueIds().remove(videoItem.getPrimaryKey());
            // Removing subscription from original realm
            if (isSerial) {
                subscription.getSerialIds().remove(videoItem.getSerialId());
                videoItem.setSerialSubscribed(false);
            } else {
                videoItem.setShowSubscribed(false);
                subscription.getProgramIds().remove(videoItem.getProgramId());
                subscription.getShowIds().remove(videoItem.getShowId());
            }

            // A list may hold a detached copy (the schedule does): the stored item takes its flags
            // and is the one deleted.
            VideoItem stored = realm.copyToRealmOrUpdate(videoItem);
            Log.d(TAG, videoItem.getPrimaryKey() + " is Unsubscribed");

            VideoItem onlySerial = null;

            if (isSerial) {
                onlySerial = realm.where(VideoItem.class)
                        .equalTo("isOnlySerial", true)
                        .equalTo("serialId", videoItem.getSerialId())
                        .findFirst();
            }
            // For a serial whose only-serial item exists, that item is deleted and its primary key
            // is the id sent with the event.
            if (isSerial && onlySerial != null && onlySerial.isValid()) {
                notifyUnsubscribed(context, isSerial, onlySerial.getPrimaryKey());
                onlySerial.deleteFromRealm();
            } else {
                // Otherwise the event id is the item's primary key for a serial or its program id
                // for a show.
                String id = isSerial ? videoItem.getPrimaryKey() : videoItem.getProgramId();
                // The stored copy is deleted when the item is current, or when it is itself an
                // only-serial item. isValid is checked again before the second delete because the
                // first delete invalidates the object.
                if (videoItem != null && stored.isValid() && videoItem.isActual()) {
                    stored.deleteFromRealm();
                }
                if (videoItem != null && stored.isValid() && videoItem.getOnlySerial() != null && videoItem.getOnlySerial()) {
                    stored.deleteFromRealm();
                }
                notifyUnsubscribed(context, isSerial, id);
            }

        });
        // Reschedules from the stored program, so the unsubscribed item no longer gets a
        // notification.
        newProgramSet(context, null);
    }

    /**
     * Shows a toast, then posts SubscriptionChangedEvent with true as its first argument for a
     * show and false for a serial, together with the given id.
     */
    private static void notifyUnsubscribed(Context context, boolean isSerial, String id) {
        // Display message
        Toast.makeText(context, "Odhlášen odběr", Toast.LENGTH_LONG).show();
        if (isSerial) {
            EventBus.getDefault().post(new SubscriptionChangedEvent(false, id));
        } else {
            EventBus.getDefault().post(new SubscriptionChangedEvent(true, id));
        }
    }


    /**
     * A serial id that is null, empty or "0" means the item belongs to no serial.
     */
    public static boolean isSerial(VideoItem videoItem) {
        return videoItem.getSerialId() != null && !videoItem.getSerialId().isEmpty() && !videoItem.getSerialId().equals("0");
    }

    /**
     * Any non-empty program id makes the item a show, whatever its serial id.
     */
    public static boolean isShow(VideoItem videoItem) {
        return videoItem.getProgramId() != null && !videoItem.getProgramId().isEmpty();
    }

    /**
     * Combines isSerial and isShow. Both true gives TYPE_SHOW_SERIAL, exactly one gives the
     * matching single type, and neither gives -1. For -1, showSubscriptionDialog offers the full
     * list, but its callback matches no case and does nothing.
     */
    private static int getItemType(VideoItem videoItem) {
        if (isSerial(videoItem) && isShow(videoItem)) {
            return TYPE_SHOW_SERIAL;
        } else if (isShow(videoItem) && !isSerial(videoItem)) {
            return TYPE_ONLY_SHOW;
        } else if (!isShow(videoItem) && isSerial(videoItem)) {
            return TYPE_ONLY_SERIAL;
        } else {
            return -1;
        }
    }

    /**
     * Merges every SubscribedSerial into the subscription and stores the FCM token as userId, then
     * queues the upload job. Serial ids already in the subscription are not added again.
     */
    private static void uploadSubscriptions(Context context, Subscription subscription) {
        // Each SubscribedSerial record contributes its serial id to the subscription, unless the
        // id is already in its serial ids.
        Realm customRealm = NoeApp.getDb();
        // Get all serials from dial that are subscribed
        RealmResults<SubscribedSerial> subscribedSerials = customRealm.where(SubscribedSerial.class).findAll();
        customRealm.executeTransaction(realm -> {
            for (SubscribedSerial serial : subscribedSerials) {
                if (!subscription.getSerialIds().contains(serial.getSerialId())) {
                    subscription.getSerialIds().add(serial.getSerialId());
                }
            }
            // The FCM token saved in the "prefs" file becomes the user id; when no token is
            // stored, the fallback string is written instead.
            subscription.setUserId(NoeApp_.getInstance().getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("fcmToken", "tokenWasntSet"));
        });

        // Queued only after the transaction has committed the merged serial ids and user id.
        NoeApp_.getInstance().getJobManager().addJobInBackground(UploadSubscriptionsJob_.getInstance_(context));
    }

    /**
     * Returns false, and changes nothing locally, when the notification time (start minus lead
     * time) is not later than now. For example, a show starting in 10 minutes with a 15 minute
     * lead time gives a notification 5 minutes in the past, so it is refused. On success the item
     * is flagged, its show and program ids are added, and the alarm is set. uploadSubscriptions
     * runs in both cases.
     */
    private static boolean subscribeShow(Context context, VideoItem videoItem, Subscription subscription) {
        boolean isSubscribed = true;

        Long timeInMilis = DateUtil.getVideoTimeInMilis(videoItem.getStartTime());
        // warnSoonerInMilis must already be set; showDurationDialog stores it just before calling
        // this method.
        Long timeOfNotification = timeInMilis - videoItem.getWarnSoonerInMilis();

        // Only subscribe the show if its notification time is still in the future
        if (((timeOfNotification - Calendar.getInstance().getTimeInMillis())) > 0) {
            NoeApp.getDb().executeTransaction(realm -> {
                videoItem.setShowSubscribed(true);
                subscription.getShowIds().add(videoItem.getShowId());
                subscription.getProgramIds().add(videoItem.getProgramId());
                realm.copyToRealmOrUpdate(videoItem);
            });
            // Scheduling follows the transaction, so the item is already stored and flagged when
            // the alarm is created.
            scheduleNotification(context, getNotificationTime(videoItem), videoItem);
        } else {
            isSubscribed = false;
        }

        uploadSubscriptions(context, subscription);

        return isSubscribed;
    }

    /**
     * Start time in milliseconds minus the lead time. For example, a start at 20:00 with a 30
     * minute lead gives 19:30.
     */
    private static Long getNotificationTime(VideoItem videoItem) {
        Long timeInMilis = DateUtil.getVideoTimeInMilis(videoItem.getStartTime());
        return timeInMilis - videoItem.getWarnSoonerInMilis();
    }

    /**
     * Sets one RTC_WAKEUP alarm that broadcasts to NotificationPublisher at the given time. The
     * item's notificationId serves as the PendingIntent request code. An existing id is reused
     * after the alarm under it is cancelled; a missing id is created and saved in a transaction.
     * Invalid items and past times return early without any change.
     */
    public static void scheduleNotification(Context context, Long time, VideoItem videoItem) {
        //Checking that given videoitem is still valid and is present in database
        if (videoItem == null || !videoItem.isValid()) {
            return;
        }

        // NOTE: Receiver fires immediately if scheduled time has passed
        if (time < System.currentTimeMillis()) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);

        // NotificationPublisher receives these ids as extras. PendingIntent matching ignores
        // extras, so only the request code and the target class decide which alarm is replaced or
        // cancelled.
        if (videoItem.getProgramId() != null && !videoItem.getProgramId().isEmpty()) {
            notificationIntent.putExtra("programId", videoItem.getProgramId());
        }
        if (videoItem.getSerialId() != null && !videoItem.getSerialId().isEmpty()) {
            notificationIntent.putExtra("serialId", videoItem.getSerialId());
        }

        // The nanosecond clock differs for items scheduled one after another (the millisecond one
        // does not); the cast truncates it to int, so a new id can be negative.
        int notificationId = (int) System.nanoTime();

        // Reusing the stored id keeps a single alarm per item across repeated rescheduling instead
        // of adding a new one each time.
        if (videoItem.getNotificationId() != null) {
            // We have already scheduled such notification
            // -> cancel it
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, videoItem.getNotificationId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            try {
                alarmManager.cancel(pendingIntent);
                Log.d(TAG, "Cancelled notification for: " + videoItem.getTitle());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

        } else {
            Realm customRealm = NoeApp.getDb();
            // Save notificationId -- needed for cancelling notification when unsubscribing from such topic
            customRealm.executeTransaction(realm -> videoItem.setNotificationId(notificationId));
            customRealm.close();
        }

        // reschedule
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, videoItem.getNotificationId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        Log.d("Notification", "scheduled to " + DateUtil.getDateFromMilis(time) + " Title: " + videoItem.getTitle());
    }

    /**
     * clickedItem is marked subscribed separately, after the upload, so that the item the UI holds
     * also shows the serial icon.
     */
    public static void subscribeSerial(Context context, VideoItem videoItem, Subscription subscription, Long timeSooner, VideoItem clickedItem) {
        Realm customRealm = NoeApp.getDb();
        // The item becomes the only-serial record holding the serial's lead time, which
        // checkSubscribed and setNotifications later read for every episode.
        customRealm.executeTransaction(realm -> {
            videoItem.setSerialSubscribed(true);
            videoItem.setOnlySerial(true);
            videoItem.setWarnSoonerInMilis(timeSooner);
            subscription.getSerialIds().add(videoItem.getSerialId());
            realm.copyToRealmOrUpdate(videoItem);
        });
        // Rescheduling comes after the transaction, so the new serial id is already in the
        // subscription when newProgramSet re-marks the stored program's episodes and sets their
        // alarms.
        Program program = customRealm.where(Program.class).findFirst();

        newProgramSet(context, program);
        uploadSubscriptions(context, subscription);
        Log.d(TAG, videoItem.getPrimaryKey() + " is Subscribed");
        // Runs after the upload is queued and marks the item the UI holds, which can be a
        // different object from videoItem.
        customRealm.executeTransaction(realm -> clickedItem.setSerialSubscribed(true));
        Toast.makeText(context, "Přihlášen odběr", Toast.LENGTH_LONG).show();
        // A first argument of false marks the event as a serial change, matching
        // notifyUnsubscribed.
        EventBus.getDefault().post(new SubscriptionChangedEvent(false, videoItem.getSerialId()));
    }

    /**
     * Looks only in the SubscribedSerial records, which are separate from the serial ids kept in
     * the Subscription record.
     */
    public static boolean isSerialSubscribed(VideoItem childVideoItem) {
        Realm customRealm = NoeApp.getDb();
        SubscribedSerial serial = customRealm.where(SubscribedSerial.class).equalTo("serialId", childVideoItem.getSerialId()).findFirst();
        return serial != null && serial.isValid() && serial.getSerialId() != null;
    }

    public static void clearUnsubscribedVideos() {
        // The synchronous cleanup of old shows runs first, and then every item with neither
        // subscription flag is deleted in a background transaction.
        clearSubscribedShowsOlderThanFiveDays();

        NoeApp.getDb().executeTransactionAsync(realm ->
                realm.where(VideoItem.class)
                        .equalTo("isShowSubscribed", false)
                        .and()
                        .equalTo("isSerialSubscribed", false)
                        .findAll()
                        .deleteAllFromRealm());
    }

    public static void clearSubscribedShowsOlderThanFiveDays() {
        // Removes, in one transaction, each show-subscribed item whose start time DateUtil reports
        // as more than five days old.
        NoeApp.getDb().executeTransaction(realm -> {
                    RealmResults<VideoItem> videoItems = realm.where(VideoItem.class)
                            .equalTo("isShowSubscribed", true)
                            .findAll();

                    for (VideoItem videoItem : videoItems) {
                        if (DateUtil.isOlderThanFiveDays(videoItem.getStartTime())) {
                            videoItem.setShowSubscribed(false);
                            videoItem.deleteFromRealm();
                        }
                    }
                }
        );
    }

    /**
     * Offers the lead-time choices with TIME_0MIN preselected. When subscribing a show, it stores
     * the chosen lead time and calls subscribeShow, shows a toast for the result, and posts a show
     * SubscriptionChangedEvent even when the subscription is refused. Otherwise it posts a
     * DownloadShowDetailEvent carrying the item, the subscription and the lead time in
     * milliseconds.
     */
    public static void showDurationDialog(Context context, VideoItem videoItem, Subscription subscription, boolean isSubscribing) {
        new MaterialDialog.Builder(context)
                .title(R.string.time_warn_title)
                .items(R.array.time_values)
                .itemsCallbackSingleChoice(TIME_0MIN, ((MaterialDialog dialog, View view, int which, CharSequence text) -> {
                    if (isSubscribing) {
                        Realm customRealm = NoeApp.getDb();
                        // Saved before subscribeShow, which reads this value to compute the
                        // notification time.
                        customRealm.executeTransaction(realm -> videoItem.setWarnSoonerInMilis(calculateTime(which)));
                        //trying to add subscription if the notification time is still in the future
                        if (subscribeShow(context, videoItem, subscription)) {
                            Log.d(TAG, videoItem.getPrimaryKey() + " is Subscribed");
                            customRealm.executeTransaction(realm -> realm.copyToRealmOrUpdate(videoItem));
                            Toast.makeText(context, "Přihlášen odběr", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(context, "Zadaný pořad se bude vysílat za kratší dobu než jste si vybral upozornění", Toast.LENGTH_LONG).show();
                        }

                        EventBus.getDefault().post(new SubscriptionChangedEvent(true, videoItem.getProgramId()));
                    } else {
                        EventBus.getDefault().post(new DownloadShowDetailEvent(videoItem, subscription, calculateTime(which)));

                    }
                    return true;
                }))
                .positiveText(R.string.time_set)
                .show();
    }

    /**
     * Calculates time from dialog
     *
     * @param which is integer indicating which item from String[] was chosen
     * @return how many milliseconds before the start the notification should fire
     */
    private static Long calculateTime(int which) {
        // Maps a choice index to milliseconds. For example, TIME_30MIN gives 1000*60*30 =
        // 1,800,000. Any index without a case returns 0, the same as TIME_0MIN.
        Long timeSooner = 0L;

        switch (which) {
            case TIME_0MIN:
                timeSooner = 0L;
                break;
            case TIME_5MIN:
                timeSooner = (long) (1000 * 60 * 5);
                break;
            case TIME_15MIN:
                timeSooner = (long) (1000 * 60 * 15);
                break;
            case TIME_30MIN:
                timeSooner = (long) (1000 * 60 * 30);
                break;
            case TIME_1HOUR:
                timeSooner = (long) (1000 * 60 * 60);
                break;
            case TIME_2HOUR:
                timeSooner = (long) (1000 * 60 * 60 * 2);
                break;
            case TIME_1DAY:
                // 1000*60*60*24 = 86,400,000, which fits in an int before the cast to long.
                timeSooner = (long) (1000 * 60 * 60 * 24);
                break;
        }
        return timeSooner;
    }

    /**
     * Builds the choice list from R.array.time_subs_values. A show-only item gets only entry 0, a
     * serial-only item only entry 1, and every other item the whole array.
     */
    public static void showSubscriptionDialog(Context context, VideoItem videoItem, Subscription subscription) {
        int itemType = getItemType(videoItem);
        String [] list = context.getResources().getStringArray(R.array.time_subs_values);
        final String [] shownItems;
        switch (itemType){
            case TYPE_ONLY_SHOW:
                shownItems = new String[] {list[0]};
                break;
            case TYPE_ONLY_SERIAL:
                shownItems = new String[] {list[1]};
                break;
            default:
                shownItems = list;
        }

        new MaterialDialog.Builder(context)
                .title(R.string.time_subs_title)
                .items(shownItems)
                .itemsCallbackSingleChoice(0, ((MaterialDialog dialog, View view, int which, CharSequence text) -> {
                    switch (itemType) {
                        case TYPE_SHOW_SERIAL:
                            if (which == 0) {
                                // Pořad
                                showDurationDialog(context, videoItem, subscription, true);
                            } else if (which == 1) {
                                // Celý seriál
                                showDurationDialog(context, videoItem, subscription, false);
                            }
                            break;
                        case TYPE_ONLY_SHOW:
                            showDurationDialog(context, videoItem, subscription, true);
                            break;
                        case TYPE_ONLY_SERIAL:
                            showDurationDialog(context, videoItem, subscription, false);
                            break;
                    }
                    return true;
                }))
                .positiveText(R.string.time_set)
                .show();
    }

    /**
     * Resets all scheduled notifications and schedules them with new program
     *
     * @param context    reference to app context used to schedule notification
     * @param newProgram new app program for filling out videos which are already been scheduled;
     *                   if null, the program stored in realm is used
     */
    public static void newProgramSet(Context context, Program newProgram) {
        //cleaning all scheduled subscriptions
        deleteAllScheduledNotifications(context);

        // A null argument falls back to the first stored Program. When none is stored, only the
        // cancellation above takes effect.
        if (newProgram == null) {
            newProgram = NoeApp.getDb().where(Program.class).findFirst();
        }
        //Re-subscribing to all subscribed Programs/Serials from Dial
        if (newProgram != null) {
            for (Day day : newProgram.getDays()) {

                List<VideoItem> videoItems = day.getProgram();
                // checkSubscribed must run before setNotifications, which reads the flags it sets.
                checkSubscribed(videoItems);
                setNotifications(context, videoItems);
            }
        }
    }

    /**
     * Serial-subscribed items take their lead time from the serial's only-serial item and get no
     * alarm when it has none. Otherwise, show-subscribed items use their own lead time. The serial
     * check comes first, so it wins when both flags are set.
     */
    public static void setNotifications(Context context, List<VideoItem> videoItems) {
        for (VideoItem videoItem : videoItems) {

            if (videoItem.getSerialSubscribed()) {
                //Only-serial item present in realm is corresponding
                VideoItem serialOnlyVideoItem = NoeApp.getDb().where(VideoItem.class)
                        .equalTo("isOnlySerial", true)
                        .and()
                        .equalTo("isSerialSubscribed", true)
                        .and()
                        .equalTo("serialId", videoItem.getSerialId())
                        .findFirst();
                if (serialOnlyVideoItem != null && serialOnlyVideoItem.getWarnSoonerInMilis() != null) {
                    Log.d("Corresponding serial", serialOnlyVideoItem.getTitle() + " have timeSooner: " + serialOnlyVideoItem.getWarnSoonerInMilis());
                    // Calculate time in milliseconds and create an alert for given VideoItem
                    scheduleNotification(context, DateUtil.getVideoTimeInMilis(videoItem.getStartTime()) - serialOnlyVideoItem.getWarnSoonerInMilis(), videoItem);
                }
            } else if (videoItem.getShowSubscribed()) {
                // Calculate time in milliseconds and create an alert for given VideoItem
                scheduleNotification(context, getNotificationTime(videoItem), videoItem);
            }
        }
    }

    /**
     * The request code must match the one used in scheduleNotification, or cancel would not find
     * the pending alarm. The id -1 (none kept, see retrievePreviouslySetNotificationId) is skipped;
     * a truncated id may be negative.
     */
    public static void deleteAllScheduledNotifications(Context context) {
        // Visits every stored item that has a notificationId, whether or not its alarm is still
        // pending.
        RealmResults<VideoItem> scheduledNotifications = NoeApp.getDb().where(VideoItem.class).isNotNull("notificationId").findAll();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (VideoItem videoItem : scheduledNotifications) {
            // Deleting subscriptions only for already scheduled notifications
            if (videoItem.getNotificationId() != -1) {
                Intent notificationIntent = new Intent(context, NotificationPublisher.class);
                if (videoItem.getProgramId() != null && !videoItem.getProgramId().isEmpty()) {
                    notificationIntent.putExtra("programId", videoItem.getProgramId());
                }
                if (videoItem.getSerialId() != null && !videoItem.getSerialId().isEmpty()) {
                    notificationIntent.putExtra("serialId", videoItem.getSerialId());
                }
                // The rebuilt PendingIntent matches the scheduled alarm by request code and target
                // class, which is what cancel needs.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, videoItem.getNotificationId(), notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.cancel(pendingIntent);
                Log.d(TAG, "Deleted notification: " + videoItem.getTitle());

            }
        }
    }

    /**
     * Copies the items into a new unmanaged RealmList and returns that list.
     */
    public static RealmList<VideoItem> listToRealmList(List<VideoItem> subscribedVideos) {
        RealmList<VideoItem> subscribedRealmVideos = new RealmList<>();
        subscribedRealmVideos.addAll(subscribedVideos);
        return subscribedRealmVideos;
    }

    /**
     * A show subscription takes precedence over a serial one when both flags are set.
     */
    public static int getSubscriptionIcon(VideoItem videoItem) {
        if (videoItem.getShowSubscribed()) {
            return R.drawable.ic_show_notification;
        } else if (videoItem.getSerialSubscribed()) {
            return R.drawable.ic_serial_notification;
        } else {
            return R.drawable.ic_no_notification;
        }
    }

    public static int retrievePreviouslySetNotificationId(VideoItem videoItem) {
        // Looks up the stored item with the same primary key. Returns its notificationId, or -1
        // when that item is missing, invalid or has no id.
        VideoItem oldVideoItem = NoeApp.getDb().where(VideoItem.class).equalTo("primaryKey", videoItem.getPrimaryKey()).findFirst();
        if (oldVideoItem != null && oldVideoItem.isValid() && oldVideoItem.getNotificationId() != null) {
            return oldVideoItem.getNotificationId();
        }
        return -1;
    }

    public static void renewNotificationIds(List<VideoItem> videoItems) {
        // in order to be able to unsubscribe from subscriptions, also after clicking on update we have to reassign their
        // corresponding notification ids to videoItems (these videoItems are newly created during new program update), we have to
        // keep old notification IDs

        for (VideoItem videoItem : videoItems) {
            // Only found ids are written; an item with no stored match keeps the notificationId it
            // already has.
            int previousNotificationId = retrievePreviouslySetNotificationId(videoItem);
            if (previousNotificationId != -1) {
                NoeApp.getDb().executeTransaction(realm -> videoItem.setNotificationId(previousNotificationId));
            }
        }
    }

}
