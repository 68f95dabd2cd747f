/*
 * Drives subscriptions through the UI of tomorrow's schedule (navigation entry 2) and the
 * subscriptions screen (entry 4), then checks the toast, the Glide request behind the row's icon,
 * the alarms in Robolectric's AlarmManager shadow, the JSON the content server last received and
 * the notification a fired alarm posts. The helpers work together: subscribe taps a schedule row's
 * icon and answers two dialogs in order through choose and press, scheduleRow pages the schedule
 * to tomorrow and polls until the row is laid out, and tabList selects a tab and waits for its
 * resumed fragment's list. Some tests call SubscriptionUtils, the Realm database, the publisher
 * broadcast or the detail job directly to reach cases the UI does not offer. Tests that stop the
 * server start it again on the same port in finally.
 */
package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.ralvavan.noe.activity.MainActivity_;
import net.ralvavan.noe.fragment.SubscribedShowsFragment_;
import net.ralvavan.noe.fragment.UpcomingVideosFragment_;
import net.ralvavan.noe.job.video.GetShowDetailJob_;
import net.ralvavan.noe.model.entity.subscription.SubscribedSerial;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.service.NotificationPublisher;
import net.ralvavan.noe.utils.DateUtil;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.view.recycler.program.DayAdapter;
import net.ralvavan.noe.view.recycler.program.ScheduleProgramAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Subscribing from tomorrow's schedule (18:00 "Rodina a my" is a show only, 16:00 "Abeceda víry" an episode of
 * serial 501), the reminder, unsubscribing and the subscriptions screen.
 */
public class SubscriptionsTest extends AppTestBase {

    /**
     * Positions in tomorrow's schedule on the test server: 7 is the 16:00 episode of serial 501,
     * and 8 is the 18:00 item that is a show only.
     */
    private static final int SERIAL_ROW = 7;
    private static final int SHOW_ROW = 8;

    @Test
    public void subscribingToAFutureShowSchedulesItsAlarmUploadsItAndListsItAsUpcoming() {
        startApp();
        navigate(2);
        // Subscribes as a show (choice 0) with lead choice 2. The expected trigger below works out
        // to 18:00 minus 15 × 60000 ms, so 17:45:00.000 tomorrow in local time.
        subscribe(SHOW_ROW, 0, 2);
        assertEquals("Přihlášen odběr", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(scheduleRow(SHOW_ROW), R.drawable.ic_show_notification));
        Calendar start = tomorrow();
        start.set(Calendar.HOUR_OF_DAY, 18);
        assertEquals(start.getTimeInMillis() - 15 * 60000, alarms().get(0).triggerAtTime);
        waitUntil("upload", () -> server.lastSubscriptions() != null);
        // The upload carries only show 102 and an empty serial list, because nothing else has been
        // subscribed.
        assertEquals("{\"userId\":\"tokenWasntSet\",\"showIds\":[\"102\"],\"serialIds\":[]}", server.lastSubscriptions());
        navigate(4);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Nadcházející", tabs.getTabAt(0).getText());
        assertEquals("Seriály", tabs.getTabAt(1).getText());
        // The upcoming tab lists the subscribed show as its one row.
        assertEquals("Rodina a my", title(row(tabList(0), 0, 1)));
    }

    @Test
    public void theAlarmPostsTheReminderWhichOpensTheApp() throws Exception {
        startApp();
        navigate(2);
        subscribe(SHOW_ROW, 0, 0);
        // Sending the alarm's PendingIntent delivers what the alarm would deliver; idling the main
        // looper lets the receiver post the notification before it is read.
        alarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("notification_channel_default", reminder.getChannelId());
        assertEquals("Rodina a my", shadowOf(reminder).getContentTitle());
        assertEquals("začíná 18:00", shadowOf(reminder).getContentText());
        // The content intent targets the main activity, so tapping the reminder opens the app.
        assertEquals(MainActivity_.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void subscribingToASerialListsItUnderSerials() {
        startApp();
        navigate(2);
        // A serial subscription fetches the serial's detail from the server first, so the toast is
        // waited for instead of being read at once.
        subscribe(SERIAL_ROW, 1, 0);
        waitUntil("serial subscribed", () -> "Přihlášen odběr".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Přihlášen odběr", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(scheduleRow(SERIAL_ROW), R.drawable.ic_serial_notification));
        waitUntil("upload", () -> server.lastSubscriptions() != null);
        // Only the serial list is checked, since the schedule row's show id depends on server
        // data.
        assertTrue(server.lastSubscriptions().contains("\"serialIds\":[\"501\"]"));
        navigate(4);
        // Tab 1 lists the subscribed serial by its title.
        assertEquals("Abeceda víry", title(row(tabList(1), 0, 1)));
    }

    @Test
    public void unsubscribingAsksThenRemovesTheShowAndTheSerialAndCancelsTheAlarm() {
        startApp();
        navigate(2);
        subscribe(SERIAL_ROW, 1, 0);
        waitUntil("serial subscribed", () -> "Přihlášen odběr".equals(ShadowToast.getTextOfLatestToast()));
        // The serial's episodes in the stored programme get their reminders.
        int serialAlarms = alarms().size();
        assertTrue(serialAlarms > 0);
        subscribe(SHOW_ROW, 0, 0);
        assertEquals(serialAlarms + 1, alarms().size());
        // The schedule's rows are detached copies of the stored items.
        scheduleRow(SHOW_ROW).findViewById(R.id.item_show_subscription).performClick();
        // The negative button keeps the subscription, so the alarm count stays the same.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(serialAlarms + 1, alarms().size());
        scheduleRow(SHOW_ROW).findViewById(R.id.item_show_subscription).performClick();
        assertEquals("Zrušit upozornění", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Odhlášen odběr", ShadowToast.getTextOfLatestToast());
        // All alarms are cancelled and the serial's are set again.
        assertEquals(serialAlarms, alarms().size());
        assertTrue(shows(scheduleRow(SHOW_ROW), R.drawable.ic_no_notification));
        navigate(4);
        // With the show unsubscribed, the upcoming tab is empty.
        assertEquals(0, tabList(0).getAdapter().getItemCount());
        RecyclerView serials = tabList(1);
        // Unsubscribing the serial from its own tab removes it, and then no alarm is left.
        row(serials, 0, 1).findViewById(R.id.item_show_subscription).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, serials.getAdapter().getItemCount());
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void recycledUpcomingRowWithoutThumbnailLosesThePictureAndGivesTheTitleItsPlaceBack() {
        startApp();
        navigate(2);
        subscribe(SHOW_ROW, 0, 2);
        navigate(4);
        assertRowRecycledWithoutThumbnail(tabList(0), 0, R.id.item_show_title);
    }

    @Test
    public void aShowStartingSoonerThanTheLeadTimeIsNotSubscribed() {
        startApp();
        navigate(2);
        // Tomorrow's 00:00 show with "1 den předem": the reminder time has passed.
        subscribe(0, 0, 6);
        // A show at 00:00 tomorrow with a one-day lead has its reminder time in the past: the
        // toast shows, no alarm is set and the icon stays unsubscribed.
        assertEquals("Zadaný pořad se bude vysílat za kratší dobu než jste si vybral upozornění",
                ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());
        assertTrue(shows(scheduleRow(0), R.drawable.ic_no_notification));
    }

    @Test
    public void aSerialWhoseDetailCannotBeFetchedGivesAToast() {
        startApp();
        navigate(2);
        // Loads the row while the server still runs, so that only the serial's detail request
        // meets the stopped server.
        scheduleRow(SERIAL_ROW);
        server.stop();
        try {
            subscribe(SERIAL_ROW, 1, 0);
            waitUntil("failure toast", () -> "Nepovedlo se přihlásit odběr seriálu".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Started again in finally, so later tests get a running server on the same port even
            // if the wait times out.
            server = contentserver.ContentServer.start(port());
        }
    }

    @Test
    public void aSerialDetailAnsweredWithoutABodyGivesTheToast() throws Throwable {
        startApp();
        // The detail job for serial 501, answered with no body, must give the same toast as a
        // failed fetch.
        runAnswered(GetShowDetailJob_.getInstance_(activity).withShowId("501"), null);
        assertEquals("Nepovedlo se přihlásit odběr seriálu", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReminderWithoutItsShowShowsNothing() {
        startApp();
        // An explicit broadcast to the publisher with no extras names no show, so no notification
        // may be posted.
        activity.sendBroadcast(new Intent(activity, NotificationPublisher.class));
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    /** The schedule's adapter marks its day's shows as actual (running); such a show is deleted when unsubscribed. */
    @Test
    public void unsubscribingAShowMarkedActualCancelsItsAlarm() {
        startApp();
        navigate(2);
        subscribe(SHOW_ROW, 0, 0);
        assertEquals(1, alarms().size());
        View row = scheduleRow(SHOW_ROW);
        // The row's parent list carries the day's adapter; marking the subscribed item as actual
        // sends the unsubscribe down the path for running shows.
        ScheduleProgramAdapter day = (ScheduleProgramAdapter) ((RecyclerView) row.getParent()).getAdapter();
        day.setActual(day.getItem(SHOW_ROW));
        row.findViewById(R.id.item_show_subscription).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alarms().isEmpty());
    }

    /** Reminders set in one go each keep their own alarm, and all are cancelled, whatever the sign of their id. */
    @Test
    public void remindersSetTogetherEachGetAnAlarmThatIsCancelledAgain() {
        startApp();
        String start = DateUtil.getDateFromMilis(tomorrow().getTimeInMillis());
        List<VideoItem> shows = new ArrayList<>();
        // Twenty shows with the same start at midnight tomorrow. Item 0 keeps a negative stored
        // notification id, and the rest have none, so an id must be assigned to each.
        for (int i = 0; i < 20; i++) {
            VideoItem show = new VideoItem();
            show.setProgramId("p" + i);
            show.setStartTime(start);
            show.setShowSubscribed(true);
            // an id kept from an earlier run; truncated from the clock, it may be negative
            show.setNotificationId(i == 0 ? -5 : null);
            // Builds the compound key before the copy, because copyToRealmOrUpdate finds an
            // existing row by its primary key.
            show.compoundPrimaryKey();
            // Keeps the managed copy that Realm returns rather than the detached object, so
            // setNotifications works on stored items.
            NoeApp.getDb().executeTransaction(realm -> shows.add(realm.copyToRealmOrUpdate(show)));
        }
        SubscriptionUtils.setNotifications(activity, shows);
        // Twenty alarms means that no reminder replaced another, which would happen if two of them
        // shared a request id.
        assertEquals(20, alarms().size());
        SubscriptionUtils.deleteAllScheduledNotifications(activity);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void aStoredSerialIsUploadedOnceAfterSeveralSubscriptions() {
        startApp();
        // The serial is stored before any UI subscription, and every later upload must still
        // include it.
        NoeApp.getDb().executeTransaction(realm -> realm.copyToRealmOrUpdate(new SubscribedSerial("501", 0L)));
        navigate(2);
        subscribe(SHOW_ROW, 0, 0);
        subscribe(SHOW_ROW + 1, 0, 0);
        // String.valueOf turns a missing upload into "null", so the check can run before the first
        // upload arrives; the two show ids appear in the order they were subscribed.
        waitUntil("second upload", () -> String.valueOf(server.lastSubscriptions()).contains("\"showIds\":[\"102\",\"112\"]"));
        assertTrue(server.lastSubscriptions().contains("\"serialIds\":[\"501\"]"));
    }

    /** Taps the row's subscription icon in tomorrow's schedule and picks what (0 show, 1 serial) and how long before. */
    private void subscribe(int position, int what, int lead) {
        // The first dialog asks whether to subscribe the show or the serial, and the second asks
        // for the lead time; choose always takes the latest dialog, so the two calls must stay in
        // this order.
        scheduleRow(position).findViewById(R.id.item_show_subscription).performClick();
        choose(what);
        choose(lead);
    }

    private static void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clicking the list item with a null view selects it, so the positive button then applies
        // that choice.
        dialog.getListView().performItemClick(null, item, item);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void press(int button) {
        // Idling before the click lets the dialog finish showing; idling after lets its results,
        // such as toasts, alarms and started uploads, land before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Calendar tomorrow() {
        // Local midnight at the start of tomorrow; adding to DAY_OF_MONTH rolls over into the next
        // month or year at its end.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }

    /** The row of tomorrow's programme, moving the schedule's pager to tomorrow and waiting for the day. */
    private View scheduleRow(int position) {
        // Tomorrow's schedule name, used to pick the pager item and to match the page's tag.
        String date = DateUtil.getScheduleDateName(tomorrow().getTime());
        ViewPager2 pager = activity.findViewById(R.id.schedule_viewPager);
        DayAdapter days = (DayAdapter) pager.getAdapter();
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View[] row = new View[1];
        waitUntil("programme of " + date, () -> {
            // The schedule's delayed work (day tabs, the running show) runs while its views exist.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < days.getItemCount(); i++) {
                // Moves the pager only when it is not already on that day, and without a smooth
                // scroll, so no animation is left pending.
                if (days.getItem(i).getScheduleDateName().equals(date) && pager.getCurrentItem() != i) {
                    pager.setCurrentItem(i, false);
                }
            }
            // Lays out the content so that the pager's pages and their rows exist before they are
            // searched.
            layout(activity.findViewById(R.id.content_frame));
            for (int i = 0; i < pages.getChildCount(); i++) {
                RecyclerView list = pages.getChildAt(i).findViewById(R.id.day_recycler);
                // A page counts only when its tag is tomorrow's name and its adapter holds the
                // wanted position; pages kept for neighbouring days are skipped.
                if (date.equals(pages.getChildAt(i).getTag()) && list.getAdapter() != null
                        && list.getAdapter().getItemCount() > position) {
                    row[0] = row(list, position, position + 1);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    /** The list of a tab of the subscriptions screen (0 upcoming shows, 1 serials), with the tab chosen. */
    private RecyclerView tabList(int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab);
        // Tab 0 is the upcoming shows fragment and tab 1 the subscribed serials fragment.
        Class<?> type = tab == 0 ? UpcomingVideosFragment_.class : SubscribedShowsFragment_.class;
        RecyclerView[] list = new RecyclerView[1];
        waitUntil("tab " + tab, () -> {
            for (Fragment page : currentFragment().getChildFragmentManager().getFragments()) {
                // Only the resumed page counts, because the pager also keeps the other tab's
                // fragment created.
                if (type.isInstance(page) && page.isResumed()) {
                    list[0] = page.getView().findViewById(R.id.recycler_recycler);
                }
            }
            return list[0] != null;
        });
        return list[0];
    }

    /** Whether the schedule row's icon shows the drawable (the row loads it with Glide). */
    private static boolean shows(View row, int drawable) {
        ImageView icon = row.findViewById(R.id.item_show_subscription);
        // Glide keeps its request on the view, and the request's text names its model, so a
        // drawable resource loaded as the model appears as "[model=" followed by that id and a
        // comma.
        return new DrawableImageViewTarget(icon).getRequest().toString().contains("[model=" + drawable + ",");
    }

    private static String title(View row) {
        return text(row, R.id.item_show_title);
    }

    private List<ScheduledAlarm> alarms() {
        // The shadow lists only alarms that are still scheduled, so cancelled ones make the count
        // drop.
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }
}
