/*
 * Lists the videos of one archive in a RecyclerView, with the archive chosen by the integer
 * "archiveId" argument. start(), called once the views are bound, sets up the adapter over the
 * items list and queues the archive's background job. Results return as GetVideosSuccessEvent or
 * GetVideosFailedEvent and are matched to this fragment by type, since every registered instance
 * on the bus receives them. The all-shows archive also loads further pages as the list is scrolled
 * to its end. Taps open a player or a queue popup, and SubscriptionChangedEvent redraws the
 * affected rows.
 */
package net.ralvavan.noe.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;
import com.google.android.gms.cast.MediaInfo;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.activity.MainActivity;
import net.ralvavan.noe.eventbus.network.Paging;
import net.ralvavan.noe.eventbus.network.archive.GetVideosFailedEvent;
import net.ralvavan.noe.eventbus.network.archive.GetVideosSuccessEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.SubscriptionChangedEvent;
import net.ralvavan.noe.job.archive.GetActualJob_;
import net.ralvavan.noe.job.archive.GetAllShowsJob_;
import net.ralvavan.noe.job.archive.GetMostWatchedJob_;
import net.ralvavan.noe.job.archive.GetNewestJob_;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;
import net.ralvavan.noe.view.listener.ItemClickListener;
import net.ralvavan.noe.view.recycler.EndlessRecyclerViewScrollListener;
import net.ralvavan.noe.view.recycler.video.VideoItemRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoRecyclerFragment extends Fragment implements ItemClickListener {

    public static final String TAG = VideoRecyclerFragment.class.getSimpleName();
    /**
     * Filled in by the subclass: the views after each view creation and null once the view is
     * destroyed; app and eventBus in its onCreate.
     */
    RecyclerView recyclerView;
    ProgressBar loading;
    NoeApp app;
    EventBus eventBus;
    /**
     * Archive types; the value comes from the "archiveId" argument, is passed to each job through
     * withType, and comes back as event.type.
     */
    public static final int ARCHIVE_TYPE_ACTUAL = 0;
    public static final int ARCHIVE_TYPE_NEW = 1;
    public static final int ARCHIVE_TYPE_MOST_WATCHED = 2;
    public static final int ARCHIVE_TYPE_ALL = 3;
    private RendererRecyclerViewAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Outlives the view, so a recreated view shows the last loaded videos at once; a success event
     * may replace it with the event's own list.
     */
    private List<VideoItem> items;
    /**
     * Stays 0, the ACTUAL archive, when there are no arguments or no "archiveId" key, since
     * Bundle.getInt then returns 0.
     */
    private int type;
    /**
     * Only created for ARCHIVE_TYPE_ALL; the other archives never read it.
     */
    private Paging paging;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before start() runs, so adapter.setItems never receives null.
        items = new ArrayList<>();
    }

    void start() {
        // Requests portrait orientation from the host activity on every start.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        adapter = new RendererRecyclerViewAdapter();
        adapter.registerRenderer(new VideoItemRenderer(getContext(), this));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);
        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("archiveId");
        }
        switch (type) {
            case ARCHIVE_TYPE_ACTUAL:
                app.getJobManager().addJobInBackground(GetActualJob_.getInstance_(getContext()).withType(type));
                break;
            case ARCHIVE_TYPE_NEW:
                app.getJobManager().addJobInBackground(GetNewestJob_.getInstance_(getContext()).withType(type));
                break;
            case ARCHIVE_TYPE_MOST_WATCHED:
                app.getJobManager().addJobInBackground(GetMostWatchedJob_.getInstance_(getContext()).withType(type));
                break;
            case ARCHIVE_TYPE_ALL:
                paging = new Paging();
                recyclerView.setHasFixedSize(true);
                // The page argument is ignored; each callback advances the fragment's own Paging
                // in loadMoreItems.
                recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        loadMoreItems();
                    }
                });
                app.getJobManager().addJobInBackground(GetAllShowsJob_.getInstance_(getContext()).withType(ARCHIVE_TYPE_ALL).withPaging(paging));
                break;
        }
        // Shown here for every type and hidden by whichever event answers for this type.
        loading.setVisibility(View.VISIBLE);
    }

    private void loadMoreItems() {
        loading.setVisibility(View.VISIBLE);
        // Advanced before the job is queued, so the job is given the next page; onEvent then sees
        // a page above 0 and appends.
        paging.nextPage();
        app.getJobManager().addJobInBackground(GetAllShowsJob_.getInstance_(getContext()).withType(ARCHIVE_TYPE_ALL).withPaging(paging));
    }

    /**
     * Runs on the main thread, as a cancelled job posts from its own thread. The fragment stays
     * registered while a player opened from its list is shown and its view is gone; the list is
     * still kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetVideosSuccessEvent event) {
        // Ignores results for another archive type, e.g. a NEW fragment receiving the ACTUAL list.
        if (event.type == this.type) {
            if (loading != null) loading.setVisibility(View.GONE);
            // In the ALL archive, a later page is appended; its first page (also when start()
            // loads it again for a recreated view) replaces the list, as any other archive's does.
            if (type == ARCHIVE_TYPE_ALL && paging.getPage() > 0) {
                items.addAll(event.videos);
            } else {
                items = event.videos;
            }
            // Set again because items may now be a different list object than the one the adapter
            // held.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetVideosFailedEvent event) {
        if (event.type == this.type) {
            if (loading != null) loading.setVisibility(View.GONE);
            // Long toast with a fixed failure message; the current list is left as it is.
            Toast.makeText(getContext(), "Nepovedlo se načíst archív", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void itemClicked(View v, MediaInfo mediaInfo, int position) {
        // An ImageButton in a row opens the queue popup; any other clicked view opens the player.
        if (v instanceof ImageButton) {
            Utils.showQueuePopup(getActivity(), v, mediaInfo);
        } else {
            PlayerFragment_ fragment = new PlayerFragment_();
            Bundle bundle = new Bundle();
            bundle.putParcelable("media", mediaInfo);
            // The player gets the media, shouldStart false, and the clicked item's primary key.
            bundle.putBoolean("shouldStart", false);
            bundle.putString("primaryKey", items.get(position).getPrimaryKey());
            Realm db = NoeApp.getDb();
            // Inserts or updates the clicked item by its primary key, synchronously, before the
            // player fragment replaces this one.
            db.executeTransaction(r -> {
                r.copyToRealmOrUpdate(items.get(position));
            });
            db.close();
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribedChanged(SubscriptionChangedEvent event) {
        // Redraws only the first row whose programId matches changedId, ignoring case; rows with a
        // null programId are skipped.
        if (event.videoChanged) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getProgramId() != null && items.get(i).getProgramId().equalsIgnoreCase(event.changedId)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            // Otherwise every item is re-checked through SubscriptionUtils and the whole list is
            // redrawn.
            items = SubscriptionUtils.checkSubscribed(items);
            adapter.notifyDataSetChanged();
        }
    }
}
