/*
 * Wires ScheduleFragment into the Android fragment lifecycle. It fills the app and event-bus
 * fields before the base onCreate runs, and it inflates fragment_schedule when the base class
 * returns no view. It then binds the calendar button, pager and day tabs and calls start(). A
 * per-instance OnViewChangedNotifier carries control from onViewCreated to onViewChanged. The
 * event-bus registration made in onCreate is undone in onDestroy, and instances come from
 * builder(), which attaches the collected arguments.
 */
package net.ralvavan.noe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.EventBus;

public final class ScheduleFragment_
    extends ScheduleFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view of the current view lifecycle; it is null before onCreateView and after
     * onDestroyView, which makes internalFindViewById return null in those windows.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registration in init_ lands on it;
        // the previous notifier is restored once onCreate finishes.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ has already assigned app and eventBus, so both are set while the base onCreate
        // runs.
        super.onCreate(savedInstanceState);
        // Registered only after the base onCreate has run; onDestroy unregisters it.
        eventBus.register(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the base class wins; otherwise the layout is inflated with
        // attachToRoot false because the fragment manager attaches it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_schedule, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // View references are dropped so a fragment kept past its view does not hold the old
        // hierarchy; onViewChanged binds them again next time.
        fab = null;
        viewPager = null;
        daysTabs = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = NoeApp_.getInstance();
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ScheduleFragment_ .FragmentBuilder_ builder() {
        return new ScheduleFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        fab = ((FloatingActionButton) hasViews.internalFindViewById(R.id.schedule_calendar));
        viewPager = ((ViewPager2) hasViews.internalFindViewById(R.id.schedule_viewPager));
        daysTabs = ((RecyclerView) hasViews.internalFindViewById(R.id.schedule_tabs));
        View view_fab = hasViews.internalFindViewById(R.id.schedule_calendar);
        // A layout without the calendar button leaves fab null and skips the click listener
        // instead of failing.
        if (view_fab!= null) {
            view_fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ScheduleFragment_ .this.showCalendar();
                }

            });
        }
        {
            // Runs after all three views are bound, so start() can use them.
            start();
        }
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ScheduleFragment_ .FragmentBuilder_, ScheduleFragment>
    {


        @Override
        public ScheduleFragment build() {
            ScheduleFragment_ fragment_ = new ScheduleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
