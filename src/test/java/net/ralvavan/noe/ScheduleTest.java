package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

import net.ralvavan.noe.fragment.NewsFragment_;
import net.ralvavan.noe.fragment.PlayerFragment_;
import net.ralvavan.noe.fragment.ScheduleFragment_;
import net.ralvavan.noe.job.video.GetScheduleJob_;
import net.ralvavan.noe.model.entity.schedule.Day;
import net.ralvavan.noe.model.entity.schedule.DayName;
import net.ralvavan.noe.model.entity.schedule.Program;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.DateUtil;
import net.ralvavan.noe.view.recycler.EndlessDayListener;
import net.ralvavan.noe.view.recycler.program.DayAdapter;
import net.ralvavan.noe.view.recycler.program.DayNameAdapter;
import net.ralvavan.noe.view.recycler.program.ProgramInDayAdapter;
import net.ralvavan.noe.view.recycler.program.ProgramViewHolder;
import net.ralvavan.noe.view.recycler.program.ProgramViewRenderer;
import net.ralvavan.noe.view.recycler.program.ScheduleProgramAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

/**
 * The TV schedule (drawer entry 2): day tabs over a pager of days, each day's programme from the server. The app and
 * the server both read the real clock here, so the running show is the one whose slot holds "now".
 */
public class ScheduleTest extends AppTestBase {

    /**
     * Both set by openSchedule.
     */
    private ViewPager2 pager;
    private RecyclerView tabs;

    @Test
    public void showsTodaysProgrammeWithLabelsAndTheRunningShowMarked() {
        // Times taken before and after the screen loads: the running slot may change in between,
        // so either answer is accepted.
        String before = now();
        RecyclerView day = openSchedule();
        // Today's tab is the one at the pager's current page.
        View todayTab = tabs.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        assertEquals(View.VISIBLE, todayTab.findViewById(R.id.item_day_line).getVisibility());

        List<VideoItem> shows = ((ScheduleProgramAdapter) day.getAdapter()).getItems();
        // The mark comes from delayed posts, so passUntil lets them run.
        passUntil("the running show marked", () -> shows.stream().anyMatch(VideoItem::isActual));
        int marked = shows.indexOf(shows.stream().filter(VideoItem::isActual).findFirst().get());
        String after = now();
        assertEquals(1, shows.stream().filter(VideoItem::isActual).count());
        assertTrue(marked == running(shows, before) || marked == running(shows, after));
        // scrolled to and shown as running
        View runningRow = day.findViewHolderForAdapterPosition(marked).itemView;
        assertEquals(View.VISIBLE, runningRow.findViewById(R.id.item_program_actual).getVisibility());

        // Row 1 is the day's second show. Row 0 starts at midnight.
        View row = row(day, 1, 14);
        assertEquals("05:30", text(row, R.id.item_program_time));
        assertEquals("Ranní modlitba", text(row, R.id.item_program_title));
        TextView label = (TextView) ((LinearLayout) row.findViewById(R.id.item_program_labels)).getChildAt(0);
        assertEquals("Živě", label.getText().toString());
        // ARGB colours of the live label: a green background with white text.
        assertEquals(0xFF2E7D32, ((ColorDrawable) label.getBackground()).getColor());
        assertEquals(0xFFFFFFFF, label.getCurrentTextColor());
    }

    @Test
    public void tomorrowsTabShowsTomorrowsProgramme() {
        openSchedule();
        int today = pager.getCurrentItem();
        // The tab right after today's.
        tabs.findViewHolderForAdapterPosition(today + 1).itemView.performClick();
        passUntil("the pager on tomorrow", () -> pager.getCurrentItem() == today + 1);
        String tomorrow = LocalDate.now().plusDays(1).toString();
        RecyclerView day = shownDay(tomorrow);
        VideoItem first = ((ScheduleProgramAdapter) day.getAdapter()).getItem(0);
        // A day's first show starts at midnight.
        assertEquals(tomorrow + " 00:00:00", first.getStartTime());
        assertEquals(View.VISIBLE, tabs.findViewHolderForAdapterPosition(today + 1).itemView
                .findViewById(R.id.item_day_line).getVisibility());
    }

    @Test
    public void calendarButtonOpensThePickerLimitedToTheRange() {
        openSchedule();
        activity.findViewById(R.id.schedule_calendar).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // from the first day of last month to ten days ahead
        assertEquals(LocalDate.now().minusMonths(1).withDayOfMonth(1), date(dialog.getDatePicker().getMinDate()));
        assertEquals(LocalDate.now().plusDays(10), date(dialog.getDatePicker().getMaxDate()));
    }

    @Test
    public void unreachableServerGivesTheFailureToast() {
        server.stop();
        try {
            startApp();
            navigate(2);
            waitUntil("failure toast", () -> "Nepovedlo se načíst program".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = contentserver.ContentServer.start(port());
        }
    }

    @Test
    public void aDateAnsweredWithNoDayGivesTheFailureToast() throws Throwable {
        openSchedule();
        // A schedule job whose answer holds no day at all.
        runAnswered(GetScheduleJob_.getInstance_(activity).withDate(LocalDate.now().toString()), List.of());
        assertEquals("Nepovedlo se načíst program", ShadowToast.getTextOfLatestToast());
    }

    /** A programme as a notification carries it: its days with their shows. */
    @Test
    public void programmePayloadReadsItsDaysAndShows() {
        // A payload with one day holding one show.
        Program program = Program.getProgramFromNotification(
                "{\"days\":[{\"date\":\"2026-01-02\",\"program\":[{\"title\":\"Rodina a my\"}]}]}");
        assertEquals("2026-01-02", program.getDays().get(0).getDate());
        assertEquals("Rodina a my", program.getDays().get(0).getProgram().get(0).getTitle());
    }

    @Test
    public void programmeRowOpensItsPlayerAndItsIconTheSubscriptionDialog() {
        View row = row(openSchedule(), 2, 14);
        row.findViewById(R.id.item_show_subscription).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Co chcete odebírat?", choice.getTitle().toString());
        // Dismissed so the row click below works on the screen, not the dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        row.performClick();
        waitUntil("player", () -> currentFragment() instanceof PlayerFragment_);
        MediaInfo media = currentFragment().getArguments().getParcelable("media");
        // The player receives the row's show as the "media" argument.
        assertEquals("Abeceda víry", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
    }

    /** Pages are added at either end as the user reaches it: two days back at the start, up to ten days ahead. */
    @Test
    public void reachingTheLastPageAddsDaysUpToTenDaysAhead() {
        openSchedule();
        DayAdapter days = (DayAdapter) pager.getAdapter();
        // The first page is two days before today.
        assertEquals(LocalDate.now().minusDays(2), date(days.getItem(0).getDate().getTime()));
        int count;
        // Each pass jumps to the last page. passUntil with a condition that is always true still
        // runs 5 steps (500 ms of looper time and 500 ms of real time), enough for a page to be
        // added. The loop ends when no page is added.
        do {
            count = days.getItemCount();
            pager.setCurrentItem(count - 1, false);
            passUntil("the next page change", () -> true);
        } while (days.getItemCount() > count);
        // count holds the final size, so count - 1 is the last page.
        assertEquals(LocalDate.now().plusDays(10), date(days.getItem(count - 1).getDate().getTime()));
        shownDay(LocalDate.now().plusDays(10).toString());
    }

    /** The day changes run 100-300 ms after the screen opens; by then the user may have left it. */
    @Test
    public void leavingRightAfterOpeningIsSafe() {
        startApp();
        navigate(2);
        navigate(0);
        // One second of looper time passes the 100-300 ms day changes, so they run after the
        // screen has been left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(currentFragment() instanceof NewsFragment_);
    }

    /** A user turning back left at the start of the day tabs: the day before is asked for once, until it comes. */
    @Test
    public void scrollingBackToTheFirstTabsAsksOnceForTheDayBefore() {
        openSchedule();
        // Scrolled to and laid out at the first tab, so the listener sees position 0 as the first
        // visible item.
        tabs.scrollToPosition(0);
        layout(tabs);
        int[] asked = {0};
        // Counts only requests for the day before.
        EndlessDayListener listener = new EndlessDayListener((LinearLayoutManager) tabs.getLayoutManager()) {
            @Override
            public void newDay(boolean next) {
                asked[0] += next ? 0 : 1;
            }
        };
        // One forward scroll, then three backward ones at the first tab: together they must give
        // one request.
        listener.onScrolled(tabs, 10, 0);
        for (int i = 0; i < 3; i++) {
            listener.onScrolled(tabs, -10, 0);
        }
        assertEquals(1, asked[0]);
    }

    /** Neither list has a caller of updateItem today: a day tab and a show replaced in place leave the rows after them. */
    @Test
    public void updatingADayTabOrAShowInPlaceKeepsTheRowsAfterIt() {
        RecyclerView day = openSchedule();
        RecyclerView strip = new RecyclerView(activity);
        strip.setLayoutManager(new LinearLayoutManager(activity));
        List<DayName> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Three tabs for consecutive days from DateUtil.
            names.add(new DayName(DateUtil.getDateByDayCount(new Date(), false, i), false));
        }
        DayNameAdapter days = new DayNameAdapter(activity, names, null);
        strip.setAdapter(days);
        layout(strip);
        // A new tab for the first tab's date, flagged true.
        days.updateItem(new DayName(names.get(0).getDate(), true));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 3; i++) {
            assertEquals(names.get(i).getDay(), text(row(strip, i, 3), R.id.item_day_name));
        }

        ScheduleProgramAdapter shows = (ScheduleProgramAdapter) day.getAdapter();
        // copyFromRealm gives an unmanaged copy, so its title can be set outside a transaction.
        VideoItem renamed = NoeApp.getDb().copyFromRealm(shows.getItem(0));
        renamed.setTitle("Noční koncert");
        shows.updateItem(renamed);
        // The replaced show's row changes while the next row keeps its own show.
        assertEquals("Noční koncert", text(row(day, 0, 14), R.id.item_program_title));
        assertEquals("Ranní modlitba", text(row(day, 1, 14), R.id.item_program_title));
    }

    /** Stored (managed) shows redraw their row when they change; a row bound again follows only its new show. */
    @Test
    public void aReboundRowNoLongerFollowsTheShowItShowedBefore() {
        openSchedule();
        // Today's shows, as stored (managed) objects.
        List<VideoItem> stored = NoeApp.getDb().where(Day.class).contains("date", LocalDate.now().toString())
                .findFirst().getProgram();
        ScheduleProgramAdapter adapter = new ScheduleProgramAdapter(activity, stored, null);
        ScheduleProgramAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        // The same holder is bound to show 0, then to show 1, and the renderer's row below the
        // same way.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        ProgramViewRenderer renderer = new ProgramViewRenderer(2, activity, null);
        ProgramViewHolder row = renderer.createViewHolder(new FrameLayout(activity));
        renderer.bindView(stored.get(0), row);
        renderer.bindView(stored.get(1), row);
        // Changing show 0 must not redraw rows that now show show 1.
        NoeApp.getDb().executeTransaction(realm -> stored.get(0).setTitle("Noční koncert"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ranní modlitba", holder.title.getText().toString());
        assertEquals("Ranní modlitba", row.title.getText().toString());
    }

    /** The day pages' adapter that nothing uses today: binding a day again keeps one divider on its list. */
    @Test
    public void aDayBoundAgainKeepsOneDivider() {
        startApp();
        ProgramInDayAdapter adapter = new ProgramInDayAdapter();
        adapter.initAdapter(activity, (NoeApp) activity.getApplication());
        adapter.setItems(Collections.singletonList(new DayName(new Date(), true)));
        ProgramInDayAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, 0);
        // A second bind of the same day must not add a second divider.
        adapter.bindViewHolder(holder, 0);
        assertEquals(1, holder.recyclerView.getItemDecorationCount());
    }

    private RecyclerView openSchedule() {
        startApp();
        navigate(2);
        assertTrue(currentFragment() instanceof ScheduleFragment_);
        pager = activity.findViewById(R.id.schedule_viewPager);
        tabs = activity.findViewById(R.id.schedule_tabs);
        // Today's page takes in its programme first; then the first pages shown add the two days before (passUntil).
        RecyclerView today = shownDay(LocalDate.now().toString(), AppTestBase::waitUntil);
        // Two days added in front put today at page 2.
        passUntil("today's page after the added days", () -> pager.getCurrentItem() == 2);
        return today;
    }

    /** The list of the pager's current page, once that page is the date's and shows its 14 shows. */
    private RecyclerView shownDay(String date) {
        return shownDay(date, ScheduleTest::passUntil);
    }

    private RecyclerView shownDay(String date, BiConsumer<String, BooleanSupplier> wait) {
        RecyclerView[] day = new RecyclerView[1];
        wait.accept("the shown day's programme", () -> {
            // ViewPager2's child 0 is its inner RecyclerView.
            RecyclerView.ViewHolder page = ((RecyclerView) pager.getChildAt(0))
                    .findViewHolderForAdapterPosition(pager.getCurrentItem());
            day[0] = page == null ? null : page.itemView.findViewById(R.id.day_recycler);
            // A page's tag holds its date. A full day has 14 shows.
            return day[0] != null && date.equals(page.itemView.getTag()) && day[0].getVisibility() == View.VISIBLE
                    && day[0].getAdapter().getItemCount() == 14;
        });
        return day[0];
    }

    /**
     * Like waitUntil, but also lets the app's delayed posts run: 100 ms of looper time a step, then 100 ms of real
     * time for the server's answers. (A day's answer handled between a page added in front and the pager's next
     * layout makes the pager lose its place: the app's own race, kept out of these tests this way.)
     */
    private static void passUntil(String what, BooleanSupplier condition) {
        // At least 5 steps even when the condition already holds, and at most 100 (about 10 s of
        // real time) before failing.
        for (int i = 0; i < 5 || !condition.getAsBoolean(); i++) {
            assertTrue("Timed out waiting for: " + what, i < 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }

    private static String now() {
        // Same format as the start times, so comparing the strings orders them in time.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The show on air at the time: the last that has started (the last row is the next day's first). */
    private static int running(List<VideoItem> shows, String time) {
        int i = 0;
        // i + 2 < size keeps i off the last row, which is the next day's first. With 14 rows, i is
        // at most 12.
        while (i + 2 < shows.size() && shows.get(i + 1).getStartTime().compareTo(time) < 0) {
            i++;
        }
        return i;
    }

    private static LocalDate date(long millis) {
        // The system zone, to match LocalDate.now().
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
