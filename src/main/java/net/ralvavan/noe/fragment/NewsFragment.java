/*
 * Shows a list of news videos in a RecyclerView whose rows are drawn by four renderers, one per
 * VideoItem news type constant, and keeps the list in step with bus events. start() builds the
 * adapter over the items list, queues a background news job and shows the spinner. The job's
 * success event swaps in the fetched list, and its failure event shows a toast; both hide the
 * spinner and post NewsLoadedEvent. Subscription changes redraw one row or the whole list. A click
 * opens the support screen, a queue popup or the player, depending on what was tapped.
 * NewsFragment_ fills in the view, app, client and bus fields before start() runs.
 */
package net.ralvavan.noe.fragment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import net.ralvavan.noe.client.ApiClient;
import net.ralvavan.noe.eventbus.network.news.GetNewsFailedEvent;
import net.ralvavan.noe.eventbus.network.news.GetNewsSuccessEvent;
import net.ralvavan.noe.eventbus.network.news.NewsLoadedEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.SubscriptionChangedEvent;
import net.ralvavan.noe.job.video.GetNewsJob_;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;
import net.ralvavan.noe.view.listener.ItemClickListener;
import net.ralvavan.noe.view.recycler.news.ActualViewRenderer;
import net.ralvavan.noe.view.recycler.news.BannerViewHolder;
import net.ralvavan.noe.view.recycler.news.BannerViewRenderer;
import net.ralvavan.noe.view.recycler.news.BigDetailViewRenderer;
import net.ralvavan.noe.view.recycler.news.DetailViewRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFragment extends Fragment implements ItemClickListener {

    public static final String TAG = NewsFragment.class.getSimpleName();
    ApiClient client;
    NoeApp app;
    EventBus eventBus;
    /**
     * Bound by NewsFragment_ after the view is created and set back to null when the view is
     * destroyed, so code reached from bus events must check them for null.
     */
    RecyclerView recyclerView;
    ProgressBar loading;

    private LinearLayoutManager layoutManager;
    /**
     * Backs the adapter and is indexed by adapter position in the click and subscription handlers,
     * so it must hold the same items in the same order as the adapter.
     */
    private List<VideoItem> items;
    private RendererRecyclerViewAdapter adapter;

    int mFragmentId = 0;


    void facebookClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplechannel"));
        startActivity(i);
    }

    void twitterClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/example_channel"));
        startActivity(i);
    }

    void instagramClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/example_channel"));
        startActivity(i);
    }

    void noeClicked() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tv-channel.example/"));
        startActivity(i);
    }

    /**
     * Starts with an empty list so start() can give the adapter a non-null list before any news
     * has arrived.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
    }

    /**
     * Needs recyclerView and loading to be bound already, because it uses both without a null
     * check. The job's result arrives later as one of the events below, and not as a return value.
     */
    void start() {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        adapter = new RendererRecyclerViewAdapter();

        adapter.registerRenderer(new ActualViewRenderer(VideoItem.NEWS_TYPE_ACTUAL, getContext(), this));
        adapter.registerRenderer(new BigDetailViewRenderer(VideoItem.NEWS_TYPE_BIG_DETAIL, getContext(), this));
        adapter.registerRenderer(new DetailViewRenderer(VideoItem.NEWS_TYPE_DETAIL, getContext(), this));
        adapter.registerRenderer(new BannerViewRenderer(VideoItem.NEWS_TYPE_BANNER, getContext(), this));


        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);

        app.getJobManager().addJobInBackground(GetNewsJob_.getInstance_(getContext()));
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * The job may post its result from its own thread (a cancelled job does); the views are
     * changed on the main thread. The view is gone while a player opened from this list is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetNewsSuccessEvent event) {
        if (loading != null) loading.setVisibility(View.GONE);
        // The reference is replaced and then handed to the adapter, so later lookups through items
        // by position match the rows on screen.
        items = event.newsList;
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // NewsLoadedEvent is posted after a success and after a failure, so its listeners hear
        // about every load that finishes.
        EventBus.getDefault().post(new NewsLoadedEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetNewsFailedEvent event) {
        if (loading != null) loading.setVisibility(View.GONE);
        // The list keeps whatever items it already had; only the long toast is shown.
        Toast.makeText(getContext(), "Nepovedlo se načíst novinky", Toast.LENGTH_LONG).show();
        EventBus.getDefault().post(new NewsLoadedEvent());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribedChanged(SubscriptionChangedEvent event) {
        // With videoChanged set, only the first row whose program id equals changedId, ignoring
        // case, is redrawn, and rows without a program id are skipped. Otherwise the subscription
        // state of every item is checked again, and items is reassigned to the returned list
        // before a full redraw.
        if (event.videoChanged) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getProgramId() != null && items.get(i).getProgramId().equalsIgnoreCase(event.changedId)) {
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        } else {
            items = SubscriptionUtils.checkSubscribed(items);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void itemClicked(View view, MediaInfo mediaInfo, int position) {

        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so such a
        // click falls through to the later branches. A banner row opens the support screen and
        // passes the item's string annotation under the support key.
        if (recyclerView.findViewHolderForAdapterPosition(position) instanceof BannerViewHolder) {
            SupportFragment_ fragment = new SupportFragment_();
            Bundle bundle = new Bundle();
            bundle.putString("support", ((VideoItem) adapter.getItem(position)).getStringAnnotation());
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        } else if (view instanceof ImageButton) {
            // A tap on an ImageButton inside a row opens the queue popup for that media instead of
            // starting playback.
            Utils.showQueuePopup(getActivity(), view, mediaInfo);

        } else {

            // Any other click opens the player paused, because shouldStart is false. The media and
            // the item's primary key are passed in its arguments.
            PlayerFragment_ fragment = new PlayerFragment_();
            VideoItem item = items.get(position);
            Bundle bundle = new Bundle();
            bundle.putParcelable("media", mediaInfo);
            bundle.putBoolean("shouldStart", false);
            bundle.putString("primaryKey", item.getPrimaryKey());

            // store the clicked item so the player can look it up by its primary key
            Realm db = NoeApp.getDb();
            // The transaction runs synchronously and the Realm instance is closed straight after,
            // so the item is stored before the player fragment replaces this one.
            db.executeTransaction(realm -> {
                realm.copyToRealmOrUpdate(item);
            });
            db.close();

            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        }


    }
}
