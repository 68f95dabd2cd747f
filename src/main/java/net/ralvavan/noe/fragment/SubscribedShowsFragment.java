/*
 * Lists videos marked as subscribed series, read from the local Realm database and shown in a
 * RecyclerView through a single renderer. start() builds the adapter once the views are bound.
 * onResume and each SubscriptionChangedEvent re-run the query and hand the fresh list to the
 * adapter. Tapping an item opens a player fragment for it. The items list is shared between
 * loading and clicks, and the click position indexes into it, so it must match what the adapter
 * shows.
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
import net.ralvavan.noe.utils.Utils;
import net.ralvavan.noe.view.listener.ItemClickListener;
import net.ralvavan.noe.view.recycler.video.VideoItemRenderer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_video_recycler)
public class SubscribedShowsFragment extends Fragment implements ItemClickListener {

    private static final String TAG = SubscribedShowsFragment.class.getSimpleName();
    @ViewById(R.id.recycler_loading)
    ProgressBar loading;
    @ViewById(R.id.recycler_recycler)
    RecyclerView recyclerView;
    @Bean
    EventBus eventBus;
    private RendererRecyclerViewAdapter mAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Rows currently shown; replaced in onResume and refilled by initializeData.
     */
    private List<VideoItem> items;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Depends on start() having created mAdapter, which holds because the view is created
        // before onResume.
        items = new ArrayList<>();
        mAdapter.notifyDataSetChanged();
        initializeData();
    }

    @AfterViews
    void start() {
        // The loader is hidden at once; the list is filled synchronously in initializeData.
        loading.setVisibility(View.GONE);
        //make fragment in portrait mode
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mAdapter = new RendererRecyclerViewAdapter();
        mAdapter.registerRenderer(new VideoItemRenderer(getContext(), this));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        // Starts with the list created in onCreate, which stays empty until onResume loads data.
        mAdapter.setItems(items);
    }

    private void initializeData() {
        // Keeps only items that are both series and subscribed, sorted by title descending, so for
        // example "Zebra" comes before "Alpha".
        final RealmResults<VideoItem> videoItems = NoeApp.getDb()
                .where(VideoItem.class)
                .equalTo("isOnlySerial", true).and()
                .equalTo("isSerialSubscribed", true)
                .sort("title", Sort.DESCENDING)
                .findAll();
        items.clear();
        // Copies the results into the plain list so the adapter and the click handler work from
        // the same order.
        items.addAll(videoItems);
        mAdapter.setItems(items);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemClicked(View view, MediaInfo mediaInfo, int position) {

        // The item's image button opens the queue popup instead of the player.
        if (view instanceof ImageButton) {
            Utils.showQueuePopup(getActivity(), view, mediaInfo);
            return;
        }
        PlayerFragment_ playerFragment = new PlayerFragment_();
        Bundle bundle = new Bundle();
        bundle.putParcelable("media", mediaInfo);
        bundle.putBoolean("shouldStart", false);
        // position must be a valid index into items, otherwise get throws
        // IndexOutOfBoundsException.
        bundle.putString("primaryKey", items.get(position).getPrimaryKey());
        Realm db = NoeApp.getDb();
        // Writes the clicked item into the database before the player is shown, inserting it or
        // updating the row with the same primary key; this instance is closed right after the
        // transaction.
        db.executeTransaction(r -> {
            r.copyToRealmOrUpdate(items.get(position));
        });
        db.close();
        playerFragment.setArguments(bundle);
        ((MainActivity) Objects.requireNonNull(getActivity())).replaceFragment(playerFragment);
    }

    /**
     * Delivered on the main thread because it updates the adapter; it fires only while this
     * fragment is registered on eventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribedChanged(SubscriptionChangedEvent event) {

        initializeData();
    }
}
