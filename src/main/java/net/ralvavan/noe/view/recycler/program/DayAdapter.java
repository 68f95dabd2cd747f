/*
 * Pages through schedule days: each DayName row becomes a holder with its own inner RecyclerView,
 * which a ScheduleProgramAdapter fills with that day's VideoItem list read from Realm. A bind
 * looks the day up by date. A missing day queues a GetScheduleJob. A stored day is shown at once
 * and, the first time the holder shows it, is also queued for a refresh. The holder keeps per-day
 * state (refreshed, firstEntry, lastDay) across binds, so a later bind of the same day queues no
 * second job and jumps to the current show only once. The holder is also the inner list's click
 * listener and opens the player or a queue popup.
 */
package net.ralvavan.noe.view.recycler.program;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.MediaInfo;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.R;
import net.ralvavan.noe.activity.MainActivity;
import net.ralvavan.noe.fragment.PlayerFragment_;
import net.ralvavan.noe.job.video.GetScheduleJob_;
import net.ralvavan.noe.model.entity.schedule.Day;
import net.ralvavan.noe.model.entity.schedule.DayName;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.DateUtil;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;
import net.ralvavan.noe.view.listener.ItemClickListener;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DayName}
 */
public class DayAdapter extends RecyclerView.Adapter<DayAdapter.ViewHolder> {

    /**
     * getItemCount and every lookup dereference this list without a null check, so setItems has to
     * run before RecyclerView asks for a count.
     */
    private List<DayName> items;
    private LayoutInflater mInflater;
    private MainActivity activity;
    private NoeApp app;


    /**
     * Must run before the first onCreateViewHolder, because mInflater, activity and app are set
     * only here. The inflater is built from the application context, and every bind uses app's job
     * manager.
     */
    public void initAdapter(MainActivity activity, NoeApp app) {
        mInflater = LayoutInflater.from(activity.getApplicationContext());
        this.activity = activity;
        this.app = app;
    }

    @Override
    public DayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_day, parent, false);
        ViewHolder holder = new ViewHolder(view, activity);
        holder.refreshed = false;
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DayName item = items.get(position);
        // A holder now showing a different day drops the old day's state, so the new day gets its
        // own refresh job and its own first scroll. The comparison uses getDay(), while the lookup
        // and thisDay use getScheduleDateName().
        if(!holder.lastDay.equals(item.getDay())) {
            holder.refreshed = false;
            holder.firstEntry = true;
        }
        holder.itemView.setTag(item.getScheduleDateName());
        Log.i(DayAdapter.class.getSimpleName(), "Show day" + item.getScheduleDateName());
        holder.thisDay = item.getScheduleDateName();
        // Each bind starts from a fresh list and a fresh inner adapter, so no rows from the day
        // this holder showed before carry over.
        holder.videos = new ArrayList<>();
        holder.today = DateUtil.todayIsTheDaySchedule(holder.thisDay);
        holder.lastDay = item.getDay();
        holder.mAdapter = new ScheduleProgramAdapter(activity, holder.videos, holder);
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.recyclerView.getContext());
        holder.recyclerView.setLayoutManager(layoutManager);
        holder.recyclerView.setAdapter(holder.mAdapter);
        
        DividerItemDecoration divider = new DividerItemDecoration(holder.recyclerView.getContext(),
                layoutManager.getOrientation());
        // Only the first bind adds the divider decoration to the inner RecyclerView.
        if (holder.recyclerView.getItemDecorationCount() == 0) {
            holder.recyclerView.addItemDecoration(divider);
        }

        holder.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Visibility follows refreshed as it stands before this bind's lookup. A day bound for the
        // first time in this holder shows the spinner even when Realm already holds its program.
        if (holder.refreshed) {
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.loading.setVisibility(View.GONE);
        } else {
            holder.recyclerView.setVisibility(View.GONE);
            holder.loading.setVisibility(View.VISIBLE);
        }
        Realm realm = NoeApp.getDb();
        // contains() matches any stored Day whose date string includes thisDay, and findFirst
        // takes the first such match. Null means nothing is stored for that day yet.
        Day day = realm.where(Day.class).contains("date", holder.thisDay).findFirst();
        if(day == null) {
            holder.loading.setVisibility(View.VISIBLE);
            Log.i(DayAdapter.class.getSimpleName(), "Downloading day" + item.getScheduleDateName());
            // Marked refreshed as soon as the job is queued, so the next bind of this day reads
            // Realm and does not queue again.
            holder.refreshed = true;
            app.getJobManager().addJobInBackground(GetScheduleJob_.getInstance_(
                    holder.activity.getApplicationContext()).withDate(holder.thisDay));
        } else {
            // The detached copy stays readable after realm.close() at the end of the bind; the
            // managed day does not.
            Day copyDay = realm.copyFromRealm(day);
            if(day.isValid() && copyDay.getProgram().size() > 0) {
                holder.videos.addAll(copyDay.getProgram());
                // The inner adapter gets the list that checkSubscribed returns for videos, while
                // itemClicked indexes holder.videos by the adapter position it receives.
                holder.mAdapter.setItems(SubscriptionUtils.checkSubscribed(holder.videos));
            }
            // refreshed is tested before the branch below sets it. So the bind that first shows a
            // stored day never scrolls, and the scroll waits for a later bind of the same day.
            if(holder.today && holder.firstEntry && holder.refreshed && day.getProgram().size() > 0) {
                holder.firstEntry = false;
                // Delayed by 300 ms so the inner list has laid out its items before
                // scrollToPosition runs; skipped if the holder shows another day by then.
                String shownDay = holder.thisDay;
                new Handler().postDelayed(() -> {
                    if (shownDay.equals(holder.thisDay)) holder.moveToActualShow();
                }, 300);
            }
            if(!holder.refreshed) {
                holder.refreshed = true;
                app.getJobManager().addJobInBackground(GetScheduleJob_.getInstance_(
                        holder.activity.getApplicationContext()).withDate(holder.thisDay));
            }
        }
        realm.close();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<DayName> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<DayName> getItems() {
        return items;
    }


    public void addItem(DayName item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addItem(DayName item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public DayName getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the index of an item whose getDate() equals date, or -1 if none does. The scan does
     * not break, so with several matches the indexOf result of the last match wins.
     */
    public int getItemPosition(Date date) {
        int position = -1;
        for (DayName item :
                items) {
            if(item.getDate().equals(date)) {
                position = items.indexOf(item);
            }
        }
        return position;
    }

    /**
     * Same scan as getItemPosition, keyed on isActual(); -1 when no day is marked.
     */
    public int getActualItemPosition() {
        int position = -1;
        for (DayName item :
                items) {
            if(item.isActual()) {
                position = items.indexOf(item);
            }
        }
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemClickListener {
        public final RecyclerView recyclerView;
        public final ProgressBar loading;
        /**
         * firstEntry allows one scroll to the current show per day, and refreshed records that a
         * GetScheduleJob was queued for the day held. lastDay is the getDay() value of the last
         * bind, compared on the next bind to spot a new day.
         */
        private boolean firstEntry = true;
        private boolean refreshed = false;
        private String lastDay = "";
        private List<VideoItem> videos;
        private ScheduleProgramAdapter mAdapter;
        private boolean today;
        private static final String TAG = "Day";
        private MainActivity activity;
        private String thisDay;

        ViewHolder(View itemView, MainActivity activity) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.day_recycler);
            loading = itemView.findViewById(R.id.day_loading);
            this.activity = activity;
        }

        /**
         * Marks and scrolls to the first index i for which DateUtil.isActual(start of i, start of
         * i + 1) holds. The last video is never tested because it has no successor: with 3 videos
         * only i = 0 and 1 are checked, and with fewer than 2 the loop does not run.
         */
        private void moveToActualShow() {
            for (int i = 0; i < videos.size() - 1; i++) {
                String currentItem = videos.get(i).getStartTime();
                String nextItem = videos.get(i + 1).getStartTime();
                if (DateUtil.isActual(currentItem, nextItem)) {
                    // An exception in any of the three steps skips the rest of them and is only
                    // printed. The loop still stops at this index.
                    try {
                        setActual(i);
                        recyclerView.getLayoutManager().scrollToPosition(i);
                        mAdapter.notifyItemChanged(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        /**
         * Sets the flag inside a Realm transaction on the element of videos, which comes from the
         * detached copy made in onBindViewHolder. Exceptions are printed here, so the caller goes
         * on to scroll.
         */
        private void setActual(int i) {
            Realm realm = NoeApp.getDb();
            try {
                realm.executeTransaction(r -> videos.get(i).setActual(true));
            } catch (Exception e) {
                e.printStackTrace();
            }
            realm.close();
        }

        @Override
        public void itemClicked(View view, MediaInfo mediaInfo, int position) {
            // A tap on an ImageButton in the row opens the queue popup; a tap on any other view
            // opens the player for that row.
            if (view instanceof ImageButton) {
                Utils.showQueuePopup(activity, view, mediaInfo);
            } else {
                PlayerFragment_ fragment = new PlayerFragment_();
                Bundle arguments = new Bundle();
                arguments.putParcelable("media", mediaInfo);
                arguments.putBoolean("shouldStart", false);
                arguments.putString("primaryKey", videos.get(position).getPrimaryKey());
                Realm realm = NoeApp.getDb();
                // copyToRealmOrUpdate inserts or overwrites the Realm record with this video's
                // primary key, the same key put in the arguments, before the player fragment
                // replaces the current one.
                realm.executeTransaction(r -> {
                   r.copyToRealmOrUpdate(videos.get(position));
                });
                realm.close();

                fragment.setArguments(arguments);
                activity.replaceFragment(fragment);
            }
        }
    }
}
