/*
 * Shows the schedule as a horizontal strip of day tabs above a ViewPager2 of day pages, both
 * filled from the same five DayName entries. start() works out the date picker bounds, fills both
 * adapters and sets up two ways to grow the list of days. A delayed page-change callback adds a
 * day at either end of the pager and moves the strip's selection. An endless scroll listener on
 * the strip adds a day at either end of the strip through addNewDay. Tapping a tab marks that day
 * as the actual one in every entry, gives the list to both adapters and moves the pager. Schedule
 * load events redraw one strip row and all pages; subscription changes redraw all pages.
 */
package net.ralvavan.noe.fragment;

import android.app.DatePickerDialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.activity.MainActivity;
import net.ralvavan.noe.eventbus.network.schedule.GetScheduleFailedEvent;
import net.ralvavan.noe.eventbus.network.schedule.GetScheduleSuccessEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.SubscriptionChangedEvent;
import net.ralvavan.noe.model.entity.schedule.DayClickListener;
import net.ralvavan.noe.model.entity.schedule.DayName;
import net.ralvavan.noe.utils.DateUtil;
import net.ralvavan.noe.view.recycler.EndlessDayListener;
import net.ralvavan.noe.view.recycler.program.DayAdapter;
import net.ralvavan.noe.view.recycler.program.DayNameAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleFragment extends Fragment implements DatePickerDialog.OnDateSetListener, DayClickListener {

    public static final String TAG = ScheduleFragment.class.getSimpleName();

    NoeApp app;
    private DayAdapter dayAdapter;
    ViewPager2 viewPager;
    RecyclerView daysTabs;

    FloatingActionButton fab;

    EventBus eventBus;

    /**
     * Set in start() to the day among the first five whose schedule date name matches today's, if
     * any; otherwise it stays null.
     */
    private Date actualDate;
    private DayNameAdapter daysAdapter;
    private List<DayName> dayNames;
    private LinearLayoutManager daysLM;
    private EndlessDayListener endlessDayListener;
    private ViewPager2.OnPageChangeCallback viewpagerCallback;
    /**
     * Picker bounds in epoch milliseconds, stored as boxed Longs. showCalendar unboxes them, so
     * start() must have run first.
     */
    private Long minDate;
    private Long maxDate;

    void start() {
        // min/max datum pro picker
        Calendar calendar = Calendar.getInstance();
        Date today = new Date(calendar.getTimeInMillis());
        Calendar lastMonth = Calendar.getInstance();
        // Day 1 of the previous month, keeping the current time of day. In January, month -1 rolls
        // back to December of the year before, because Calendar is lenient by default.
        lastMonth.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
        minDate = lastMonth.getTimeInMillis();
        // Ten days is 1000 * 60 * 60 * 24 * 10 = 864,000,000 ms, which still fits in an int before
        // it is added to the long time.
        maxDate = calendar.getTimeInMillis() + 1000 * 60 * 60 * 24 * 10;


        // days tabs setup
        daysAdapter = new DayNameAdapter(getContext(), dayNames, this);

        // The list is built after the strip adapter was created and is passed to it through
        // setItems below. The same list object then goes to the pager adapter as well.
        dayNames = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Date date = DateUtil.getDateByDayCount(today, false, i);
            // mark today's date as the selected one
            boolean actual = DateUtil.getScheduleDateName(date).equals(DateUtil.getScheduleDateName(new Date()));
            if (actual) actualDate = date;
            dayNames.add(new DayName(date, actual));
        }

        daysLM = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        daysTabs.setLayoutManager(daysLM);

        daysAdapter.setItems(dayNames);
        daysTabs.setAdapter(daysAdapter);


        // day pages setup
        dayAdapter = new DayAdapter();
        // The pager adapter is given the activity and the application before it receives any days.
        dayAdapter.initAdapter((MainActivity) getActivity(), (NoeApp) getActivity().getApplication());
        dayAdapter.setItems(dayNames);

        viewPager.setAdapter(dayAdapter);


        // This listener grows only the strip, through addNewDay; the pager grows on its own in the
        // page callback below.
        endlessDayListener = new EndlessDayListener(daysLM) {
            @Override
            public void newDay(boolean next) {
                addNewDay(next);
            }
        };

        viewpagerCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                final Handler handler = new Handler();
                // Each selection is handled 100 ms later on the thread that created the Handler.
                // Example: on page 0 of five, a day is inserted at index 0, so actual moves to
                // index 1 of six and the strip scrolls to 1.
                handler.postDelayed(() -> {


                    // Read before any insert, because prepending shifts every later page up by
                    // one.
                    DayName actual = dayAdapter.getItem(position);

                    // On the first two pages, one earlier day is prepended, as long as the date is
                    // later than the 3rd of the previous month.
                    if (position == 1 || position == 0) {
                        if (!DateUtil.isBeforeLastMonthsFirst(actual.getDate(), 3)) {
                            DayName newDay = new DayName(DateUtil.getPreviousDate(dayAdapter.getItem(0).getDate()), false);
                            dayAdapter.addItem(newDay, 0);
                        }
                    }
                    // On the last two pages, one later day is appended, as long as the date is no
                    // more than nine days ahead.
                    if (position == dayAdapter.getItemCount() - 2 || position == dayAdapter.getItemCount() - 1) {
                        if (!DateUtil.isAfterTenDaysAhead(actual.getDate())) {
                            DayName newDay = new DayName(DateUtil.getNextDate(dayAdapter.getItem(dayAdapter.getItemCount() - 1).getDate()), false);
                            dayAdapter.addItem(newDay, dayAdapter.getItemCount());
                        }
                    }
                    daysAdapter.setActual(actual);
                    // Uses indexOf on the pager's items, so the scroll target stays correct after
                    // a day has been prepended. The user may have left the screen by now.
                    if (daysTabs != null) daysTabs.scrollToPosition(dayAdapter.getItems().indexOf(actual));
                }, 100);
            }
        };

        viewPager.registerOnPageChangeCallback(viewpagerCallback);

        try {
            final Handler handler = new Handler();
            // Attaching the scroll listener 200 ms late keeps the strip's initial layout from
            // firing newDay; the strip is gone if the user has left the screen by then.
            handler.postDelayed((() -> {
                if (daysTabs != null) daysTabs.addOnScrollListener(endlessDayListener);
            }), 200);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Extends the tab strip by one day: forward from the last tab, or backward from the first.
     * Backward extension stops once the first tab lies before the 2nd of the previous month,
     * forward once the last tab lies more than nine days ahead.
     */
    private void addNewDay(Boolean next) {
        DayName day;
        if (next) {
            day = daysAdapter.getItem(daysAdapter.getItemCount() - 1);
        } else {
            day = daysAdapter.getItem(0);
        }
        // With next true, the day after the last tab is appended at the end. With next false, the
        // day before the first tab is inserted at index 0. When the tab at that end is past its
        // limit, the strip stays as it is.
        if (next && !DateUtil.isAfterTenDaysAhead(day.getDate())) {
            DayName newDay = new DayName(DateUtil.getNextDate(day.getDate()), false);
            daysAdapter.addItem(newDay);
        } else if (!next && !DateUtil.isBeforeLastMonthsFirst(day.getDate(), 2)) {
            DayName newDay = new DayName(DateUtil.getPreviousDate(day.getDate()), false);
            daysAdapter.addItem(newDay, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetScheduleSuccessEvent event) {
        Log.d(TAG, "Got event" + event.date);
        // Searches the pager's items for a schedule date name equal to event.date. The index of
        // the last match is kept, and it stays -1 when nothing matches.
        int index = -1;
        for (DayName d :
                dayAdapter.getItems()) {
            if (d.getScheduleDateName().equals(event.date)) {
                index = dayAdapter.getItems().indexOf(d);
            }

        }

        // The index comes from the pager's list but redraws the strip's row, so it relies on both
        // lists holding the days in the same order.
        daysAdapter.notifyItemChanged(index);
        dayAdapter.notifyDataSetChanged();
    }

    /**
     * A cancelled job posts its failure from its own thread; the toast needs the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetScheduleFailedEvent event) {
        // Shows only a long toast; no retry is made here.
        Toast.makeText(getContext(), "Nepovedlo se načíst program", Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribedChanged(SubscriptionChangedEvent event) {
        // Redraws every day page; the tab strip is left unchanged.
        dayAdapter.notifyDataSetChanged();
    }


    /**
     * Opens on today's date, limited to the window computed in start(): from the first of last
     * month to ten days ahead.
     */
    void showCalendar() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.getDatePicker().setMinDate(minDate);
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at zero, so choosing March shows 2 as the month. The chosen date
        // is only echoed in a toast and does not move the schedule.
        Toast.makeText(getContext(), year + " " + month + " " + dayOfMonth, Toast.LENGTH_LONG).show();
    }


    @Override
    public void itemClicked(View v, DayName item, int position) {
        // Changes each DayName in place so that only the one whose date equals the tapped date is
        // actual. The collected list then goes to both adapters, so the strip and the pager share
        // one order.
        List<DayName> days = StreamSupport.stream(daysAdapter.getItems())
                .map(day -> {
                    if (day.getDate().equals(item.getDate())) {
                        day.setActual(true);
                    } else {
                        day.setActual(false);
                    }
                    return day;
                }).collect(Collectors.toList());

        daysAdapter.setItems(days);
        dayAdapter.setItems(days);
        // Moves the pager to the first actual day. If no date matched, no day is actual and the
        // page stays where it is.
        for (DayName day : days) {
            if (day.isActual()) {
                viewPager.setCurrentItem(days.indexOf(day));
                break;
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment fills together, so one
     * position indexes both. A position past the end throws IndexOutOfBoundsException.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

}
