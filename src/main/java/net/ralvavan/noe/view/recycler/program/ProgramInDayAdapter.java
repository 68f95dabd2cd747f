/*
 * Pages through schedule days: each DayName row is a holder whose inner RecyclerView lists that
 * day's VideoItem rows through a RendererRecyclerViewAdapter drawn by ProgramViewRenderer. A bind
 * reads the day from Realm by date. A missing day queues a GetScheduleJob and shows the spinner. A
 * stored day is copied out and shown, and on its first bind in the holder it is queued for a
 * refresh. Per-holder flags keep a day from being queued twice and limit the jump to the current
 * show to once per day, and the holder is the click listener the renderer calls.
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

import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;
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
public class ProgramInDayAdapter extends RecyclerView.Adapter<ProgramInDayAdapter.ViewHolder> {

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
     * only here and every bind uses app's job manager.
     */
    public void initAdapter(MainActivity activity, NoeApp app) {
        mInflater = LayoutInflater.from(activity.getApplicationContext());
        this.activity = activity;
        this.app = app;
    }

    @Override
    public ProgramInDayAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_day, parent, false);
        ViewHolder holder = new ViewHolder(view, activity);
        holder.refreshed = false;
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DayName item = items.get(position);
        // A holder now showing a different day drops the old day's state, so that day gets its own
        // refresh job and its own first scroll. lastDay is only stored near the end of the bind,
        // after the refresh decision.
        if(!holder.lastDay.equals(item.getDay())) {
            holder.refreshed = false;
            holder.firstEntry = true;
        }
        holder.itemView.setTag(item.getScheduleDateName());
        Log.i(ProgramInDayAdapter.class.getSimpleName(), "Show day" + item.getScheduleDateName());
        holder.thisDay = item.getScheduleDateName();
        // Each bind starts with an empty list, so rows from the day this holder showed before do
        // not carry over.
        holder.videos = new ArrayList<>();
        holder.today = DateUtil.todayIsTheDaySchedule(holder.thisDay);

        Realm realm = NoeApp.getDb();
        // contains() matches any stored Day whose date string includes thisDay, and findFirst
        // takes the first such match. Null means nothing is stored for that day yet.
        Day day = realm.where(Day.class).contains("date", holder.thisDay).findFirst();
        if(day == null) {
            holder.loading.setVisibility(View.VISIBLE);
            Log.i(ProgramInDayAdapter.class.getSimpleName(), "Downloading day" + item.getScheduleDateName());
            // Marked refreshed as soon as the job is queued, so the next bind of this day reads
            // Realm and does not queue again.
            holder.refreshed = true;
            app.getJobManager().addJobInBackground(GetScheduleJob_.getInstance_(
                    holder.activity.getApplicationContext()).withDate(holder.thisDay));
            // Realm is closed on both branches before anything is posted. Only the detached copy
            // in copyDay and videos is used afterwards.
            realm.close();
        } else {
            Day copyDay = realm.copyFromRealm(day);
            // The spinner hides only when the stored day has shows; an empty program keeps it
            // visible.
            if(copyDay != null && copyDay.isValid()) {
                if (copyDay.getProgram().size() > 0) {
                    holder.videos.addAll(copyDay.getProgram());
                    holder.loading.setVisibility(View.GONE);
                } else {
                    holder.loading.setVisibility(View.VISIBLE);
                }
            }
            realm.close();
            // Scrolling happens only for today, only once per day shown, and only after a refresh
            // was already queued; it is delayed 300 ms so the list has laid out first, and skipped
            // if the holder shows another day by then.
            if (holder.today && holder.firstEntry && holder.refreshed && copyDay.getProgram().size() > 0) {
                holder.firstEntry = false;
                String shownDay = holder.thisDay;
                new Handler().postDelayed(() -> {
                    if (shownDay.equals(holder.thisDay)) holder.moveToActualShow();
                }, 300);
            }
            // First bind of a stored day: it is drawn from Realm now and refreshed in the
            // background. Because refreshed is set only here, the scroll check above waits for a
            // later bind.
            if(!holder.refreshed) {
                holder.refreshed = true;
                app.getJobManager().addJobInBackground(GetScheduleJob_.getInstance_(
                        holder.activity.getApplicationContext()).withDate(holder.thisDay));
            }
        }
        // Stored after the lookup, so the comparison at the top of the next bind sees this day.
        holder.lastDay = item.getDay();

        // A new renderer adapter is built on every bind; the renderer's type must match the row
        // type VideoItem.getType() gives.
        holder.mAdapter = new RendererRecyclerViewAdapter();
        holder.mAdapter.registerRenderer(new ProgramViewRenderer(VideoItem.NEWS_TYPE_DETAIL, activity,
                holder));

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
        // The adapter gets the list that checkSubscribed returns for videos, while itemClicked
        // indexes videos directly by the renderer's adapter position. An empty list still replaces
        // the previous day's rows.
        holder.mAdapter.setItems(SubscriptionUtils.checkSubscribed(holder.videos));
        holder.mAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<DayName> getItems() {
        return items;
    }

    public void setItems(List<DayName> items) {
        this.items = items;
        notifyDataSetChanged();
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

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemClickListener{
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
        private RendererRecyclerViewAdapter mAdapter;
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
         * Scrolls to, then marks, the first index i for which DateUtil.isActual(start of i, start
         * of i + 1) holds. notifyItemChanged(i) makes ProgramViewRenderer call init again, and
         * init paints the gray background for isActual(). With 3 videos only i = 0 and 1 are
         * tested; with fewer than 2 nothing happens.
         */
        private void moveToActualShow() {
            for (int i = 0; i < videos.size() - 1; i++) {
                String currentItem = videos.get(i).getStartTime();
                String nextItem = videos.get(i + 1).getStartTime();
                if (DateUtil.isActual(currentItem, nextItem)) {
                    try {
                        recyclerView.getLayoutManager().scrollToPosition(i);
                        setActual(i);
                        mAdapter.notifyItemChanged(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        /**
         * Has no catch of its own; a failing transaction propagates to moveToActualShow, which
         * prints it and skips the notifyItemChanged.
         */
        private void setActual(int i) {
            Realm realm = NoeApp.getDb();
            realm.executeTransaction(r -> {
                VideoItem item = videos.get(i);
                item.setActual(true);
            });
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
