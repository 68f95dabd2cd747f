/*
 * Shows a scrollable list of videos for one archive type, either the newest items or search
 * results, and loads more pages as the user scrolls. Loads run as background jobs, and their
 * results come back as bus events that the handlers here merge into the items list. The Paging
 * object is the shared state: loadNewest and searchItems replace it, the loadMore methods advance
 * it, and a handler clears items only when it reads page 0. Items and query outlive the view, so a
 * recreated view shows the old list without reloading. start must run after the views are bound.
 */
package net.ralvavan.noe.fragment;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;
import com.google.android.gms.cast.MediaInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.R;
import net.ralvavan.noe.activity.MainActivity;
import net.ralvavan.noe.eventbus.network.Paging;
import net.ralvavan.noe.eventbus.network.archive.GetVideosFailedEvent;
import net.ralvavan.noe.eventbus.network.archive.GetVideosSuccessEvent;
import net.ralvavan.noe.eventbus.network.search.GetSearchResultsFailedEvent;
import net.ralvavan.noe.eventbus.network.search.GetSearchResultsSuccessEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.SubscriptionChangedEvent;
import net.ralvavan.noe.job.archive.GetNewestJob_;
import net.ralvavan.noe.job.search.GetSearchResultsJob_;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;
import net.ralvavan.noe.view.listener.ItemClickListener;
import net.ralvavan.noe.view.recycler.EndlessRecyclerViewScrollListener;
import net.ralvavan.noe.view.recycler.video.VideoItemRenderer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also receives row clicks from the video renderer through ItemClickListener.
 */
public class ArchiveFragment extends Fragment implements ItemClickListener {

    public final static String TAG = ArchiveFragment.class.getSimpleName();
    NoeApp app;
    @SuppressWarnings("Unused")
    EventBus eventBus;
    RecyclerView recyclerView;
    ProgressBar loading;
    MaterialEditText search;
    Switch videoOnly;
    View layout;
    private RendererRecyclerViewAdapter adapter;
    TextView noResults;
    /**
     * Created in onCreate and kept across view recreation; the adapter is handed this same list.
     */
    private List<VideoItem> items;
    private LinearLayoutManager layoutManager;
    /**
     * Archive type taken from the archiveId argument; it stays 0 when there are no arguments or
     * the key is absent. It picks the newest jobs and filters newest results.
     */
    private int type;
    /**
     * Null until the first load; the loadMore methods assume an earlier load has created it.
     */
    private Paging paging;
    /**
     * Only ever empty or text whose trimmed length exceeds two, because only the search watcher
     * sets it; so length() > 2 amounts to a non-empty check.
     */
    private String query = "";
    /**
     * Created on the thread that creates the fragment and used to delay searches while the user
     * types.
     */
    private Handler searchHandler = new Handler();

    /**
     * Hides the keyboard only if some view in the activity has focus, using that view's window
     * token; with no focus it does nothing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
    }

    void start() {
        videoOnly.setOnCheckedChangeListener(null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        adapter = new RendererRecyclerViewAdapter();
        adapter.registerRenderer(new VideoItemRenderer(getContext(), this));
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt("archiveId");
        }

        setupUI(layout);

        recyclerView.setHasFixedSize(true);

        // The listener's page and count arguments are ignored. Paging goes through the fragment's
        // own Paging, and the mode follows whether a query is active.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (query.length() > 2) {
                    loadMoreSearchItems();
                } else {
                    loadMoreItems();
                }

            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Up to two characters (spaces trimmed) neither search nor reload; only an empty
                // field cancels a pending search and brings back the newest list.
                if (editable.toString().trim().length() > 2) {
                    query = editable.toString();
                    // Cancels any search still waiting, so typing "abc" and then "abcd" within 500
                    // ms sends only one search, for "abcd".
                    searchHandler.removeCallbacksAndMessages(null);
                    searchHandler.postDelayed(() -> searchItems(), 500);
                } else if (editable.length() == 0) {
                    query = "";
                    searchHandler.removeCallbacksAndMessages(null);
                    // Clearing the field restarts the newest list at once, with no delay.
                    loadNewest();
                }
            }
        });

        // Toggling the switch restarts the current mode with a fresh Paging and the new video-only
        // flag.
        videoOnly.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (query.length() > 2)
                searchItems();
            else
                loadNewest();
        });


        // Skipped when the list survived a view recreation, so the kept items are shown without a
        // new request; a non-empty query resumes its search.
        if (items.isEmpty()) {
            if (query.isEmpty())
                loadNewest();
            else {
                searchItems();
            }
        }

        recyclerView.setVisibility(View.VISIBLE);


    }

    private void loadNewest() {
        loading.setVisibility(View.VISIBLE);
        // A new Paging starts the load over; the result handler clears items only when it reads
        // page 0.
        paging = new Paging();
        app.getJobManager().addJobInBackground(GetNewestJob_
                .getInstance_(getContext()).withType(type).withPaging(paging).video(videoOnly.isChecked()));
    }

    private void loadMoreItems() {
        loading.setVisibility(View.VISIBLE);
        // Advances the same Paging object the earlier jobs received, then queues the next page
        // with the same type and video-only flag.
        paging.nextPage();
        app.getJobManager().addJobInBackground(GetNewestJob_
                .getInstance_(getContext()).withType(type).withPaging(paging).video(videoOnly.isChecked()));
    }

    private void searchItems() {
        loading.setVisibility(View.VISIBLE);
        paging = new Paging();
        // The job gets the trimmed query, while the stored query keeps its spaces.
        app.getJobManager().addJobInBackground(GetSearchResultsJob_
                .getInstance_(getContext()).withSearch(query.trim()).withPaging(paging).video(videoOnly.isChecked()));
    }

    private void loadMoreSearchItems() {
        loading.setVisibility(View.VISIBLE);
        paging.nextPage();
        app.getJobManager().addJobInBackground(GetSearchResultsJob_
                .getInstance_(getContext()).withSearch(query.trim()).withPaging(paging).video(videoOnly.isChecked()));
    }


    /**
     * The result handlers run on the main thread, as a cancelled job posts from its own thread.
     * While a player opened from this list is shown, the view is gone but a page that arrives is
     * still kept.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("Unused")
    public void onEvent(GetSearchResultsSuccessEvent event) {
        // Clears the list only for a first page, so later pages append to it.
        if (paging.getPage() == 0) {
            items.clear();
        }
        // Only an empty first page means no results; an empty later page keeps the list.
        if (event.videos.isEmpty() && items.isEmpty()) {
            noResults.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
        } else {
            if (noResults != null) noResults.setVisibility(View.GONE);
            if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
            if (loading != null) loading.setVisibility(View.GONE);
            items.addAll(event.videos);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("Unused")
    public void onEvent(GetVideosSuccessEvent event) {
        if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
        // Every archive fragment registered on the default bus receives every newest result, so
        // only results for this fragment's type are applied.
        if (event.type == this.type) {
            if (noResults != null) noResults.setVisibility(View.GONE);
            if (paging.getPage() == 0) {
                items.clear();
            }
            if (loading != null) loading.setVisibility(View.GONE);
            items.addAll(event.videos);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("Unused")
    public void onEvent(GetVideosFailedEvent event) {
        // Ignores failures for other types; for its own type it shows a long toast and leaves the
        // list as it was.
        if (event.type == this.type) {
            noResults.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            Toast.makeText(getContext(), "Nepovedlo se načíst archív", Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("Unused")
    public void onEvent(GetSearchResultsFailedEvent event) {
        // Any failed search hides the list and shows the message view, whatever the archive type.
        loading.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        noResults.setVisibility(View.VISIBLE);
        // A non-empty result text is rendered as HTML; an empty one falls back to the stock
        // no-results string.
        if (!event.result.isEmpty()) {
            noResults.setText(Html.fromHtml(event.result));
        } else
            noResults.setText(R.string.archive_no_results);
    }

    @Override
    public void itemClicked(View view, MediaInfo mediaInfo, int position) {
        // The image button in a row opens the queue popup; any other clicked view opens the
        // player.
        if (view instanceof ImageButton) {
            Utils.showQueuePopup(getActivity(), view, mediaInfo);
        } else {
            PlayerFragment_ fragment = new PlayerFragment_();
            Bundle bundle = new Bundle();
            bundle.putParcelable("media", mediaInfo);
            bundle.putBoolean("shouldStart", false);
            bundle.putString("primaryKey", items.get(position).getPrimaryKey());
            // The clicked item is written to Realm, inserted or updated by primary key, and the
            // player is given only that key along with the media info.
            Realm realm = NoeApp.getDb();
            realm.executeTransaction(r ->
                    r.copyToRealmOrUpdate(items.get(position)));
            // Closes this Realm instance once the synchronous transaction has finished.
            realm.close();
            fragment.setArguments(bundle);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        }
        // Runs in both branches, so the keyboard is hidden after any row click.
        hideSoftKeyboard(getActivity());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribedChanged(SubscriptionChangedEvent event) {
        // A change from the video side refreshes only the first row whose programId equals the
        // changed id, ignoring case. Rows with a null programId are skipped, and no match means no
        // refresh.
        if (event.videoChanged) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getProgramId() != null && items.get(i).getProgramId().equalsIgnoreCase(event.changedId)) {
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
            return;
        }
        // Any other change recomputes the subscribed state for the whole list and redraws every
        // row.
        items = SubscriptionUtils.checkSubscribed(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Walks the view tree depth first and gives every view except an EditText a touch listener
     * that hides the keyboard. Returning false lets the touch continue to the view's normal
     * handling.
     */
    public void setupUI(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener((v, event) -> {
                hideSoftKeyboard(getActivity());
                return false;
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

}
