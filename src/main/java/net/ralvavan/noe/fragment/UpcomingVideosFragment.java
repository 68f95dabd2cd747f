/*
 * Lists upcoming programme videos from subscribed shows, read from the local Realm database and
 * rendered in a RecyclerView with three registered renderers. start() sets up the adapter with an
 * empty list once the views are bound. onResume and every SubscriptionChangedEvent run the query
 * again and push the results. Tapping a row saves that item and opens a player fragment for it.
 * The row position is used as an index into the same items list the adapter shows.
 */
package net.ralvavan.noe.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;
import com.google.android.gms.cast.MediaInfo;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.R;
import net.ralvavan.noe.activity.MainActivity;
import net.ralvavan.noe.eventbus.network.subscriptions.SubscriptionChangedEvent;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.view.listener.ItemClickListener;
import net.ralvavan.noe.view.recycler.subscribed.SubscribedActualViewRenderer;
import net.ralvavan.noe.view.recycler.subscribed.SubscribedBigDetailViewRenderer;
import net.ralvavan.noe.view.recycler.subscribed.SubscribedVideoDetailViewRenderer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_video_recycler)
public class UpcomingVideosFragment extends Fragment implements ItemClickListener {

    private static final String TAG = UpcomingVideosFragment.class.getSimpleName();
    @ViewById(R.id.recycler_loading)
    ProgressBar loading;
    @ViewById(R.id.recycler_recycler)
    RecyclerView recyclerView;
    @Bean
    EventBus eventBus;
    private RendererRecyclerViewAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Shared by the adapter and itemClicked; positions reported by the adapter index into it.
     */
    private List<VideoItem> items;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
    }

    @AfterViews
    void start() {
        // The loader is hidden right away; data arrives synchronously in initializeData.
        loading.setVisibility(View.GONE);
        //make fragment in portrait mode
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mAdapter = new RendererRecyclerViewAdapter();
        // All three renderers are registered on one adapter, which picks among them for each item.
        mAdapter.registerRenderer(new SubscribedVideoDetailViewRenderer(getContext(), this));
        mAdapter.registerRenderer(new SubscribedBigDetailViewRenderer(getContext(), this));
        mAdapter.registerRenderer(new SubscribedActualViewRenderer(getContext(), this));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setItems(items);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs mAdapter from start(), which the view lifecycle runs before onResume; the new list
        // is filled by initializeData.
        items = new ArrayList<>();
        mAdapter.notifyDataSetChanged();
        initializeData();
    }

    private void initializeData() {
        // Keeps items that have a programId and belong to a subscribed show, ordered by startTime
        // ascending, so an item starting at 18:00 comes before one at 20:00.
        final RealmResults<VideoItem> videoItems = NoeApp.getDb()
                .where(VideoItem.class)
                .isNotNull("programId").and()
                .equalTo("isShowSubscribed", true)
                .sort("startTime", Sort.ASCENDING)
                .findAll();
        items.clear();
        // Copying into the list fixes the order the click handler will index.
        items.addAll(videoItems);
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemClicked(View view, MediaInfo mediaInfo, int position) {

        // Taps on an ImageButton are ignored here; only row taps open the player.
        if (view instanceof ImageButton) {
            return;
        }
        PlayerFragment_ playerFragment = new PlayerFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable("media", mediaInfo);
        bundle.putBoolean("shouldStart", false);
        // Throws IndexOutOfBoundsException if position is outside items.
        bundle.putString("primaryKey", items.get(position).getPrimaryKey());
        Realm db = NoeApp.getDb();
        // The item is upserted by primary key in a transaction before navigation, and this Realm
        // instance is closed right afterward.
        db.executeTransaction(r -> {
            r.copyToRealmOrUpdate(items.get(position));
        });
        db.close();
        playerFragment.setArguments(bundle);
        ((MainActivity) Objects.requireNonNull(getActivity())).replaceFragment(playerFragment);
    }

    /**
     * Runs on the main thread because it changes the adapter; it fires only while this fragment is
     * registered on eventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribedChanged(SubscriptionChangedEvent event) {

        initializeData();
    }
}
