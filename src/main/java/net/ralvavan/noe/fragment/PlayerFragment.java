/*
 * Plays one video on a detail screen, either locally through an ExoPlayer HLS player or on a Cast
 * receiver, and lists related videos beneath it. start() reads the MediaInfo and a Realm primary
 * key from the fragment arguments, builds the description card, picks a local or remote location
 * and queues background jobs. Those jobs answer with EventBus events that fill the list page by
 * page. mPlaybackState and mLocation are shared by the play button, the Cast session listener and
 * the lifecycle callbacks, and togglePlayback chooses its action from both. Two java.util.Timers
 * hide the controls after five seconds and poll the player position, posting their work back
 * through mHandler, while orientation changes switch between a box above the list and a
 * full-screen black layout.
 */
package net.ralvavan.noe.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannedString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidquery.AQuery;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.MediaUtils;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.R;
import net.ralvavan.noe.activity.MainActivity;
import net.ralvavan.noe.activity.MainActivity_;
import net.ralvavan.noe.eventbus.network.Paging;
import net.ralvavan.noe.eventbus.network.player.QualityButtonClickedEvent;
import net.ralvavan.noe.eventbus.network.shows.GetShowsByGroupIdFailedEvent;
import net.ralvavan.noe.eventbus.network.shows.GetShowsByGroupIdSuccessEvent;
import net.ralvavan.noe.eventbus.network.shows.GetShowsByIdFailedEvent;
import net.ralvavan.noe.eventbus.network.shows.GetShowsByIdSuccessEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.SubscriptionChangedEvent;
import net.ralvavan.noe.expandedcontrols.ExpandedControlsActivity;
import net.ralvavan.noe.job.video.GetShowsByGroupJob_;
import net.ralvavan.noe.job.video.GetShowsForVideoJob_;
import net.ralvavan.noe.model.entity.video.VideoDescription;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.MediaInfoBuilder;
import net.ralvavan.noe.utils.NetworkUtil;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.utils.Utils;
import net.ralvavan.noe.view.listener.ItemClickListener;
import net.ralvavan.noe.view.player.MyPlayerView;
import net.ralvavan.noe.view.recycler.CustomRendererRecyclerViewAdapter;
import net.ralvavan.noe.view.recycler.EndlessRecyclerViewScrollListener;
import net.ralvavan.noe.view.recycler.video.VideoDescriptionRenderer;
import net.ralvavan.noe.view.recycler.video.VideoItemRenderer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class PlayerFragment extends Fragment implements ItemClickListener {

    private static final String TAG = "PlayerFragment";
    /**
     * Height-to-width ratio of the portrait video box: 72 / 128 = 0.5625. On a 1080-pixel-wide
     * display, updateMetadata's int cast gives a 607-pixel-high player.
     */
    private final float mAspectRatio = 72f / 128;
    @ViewById(R.id.videoView)
    MyPlayerView mVideoView;
    @ViewById(R.id.play_circle)
    ImageButton mPlayCircle;
    @ViewById(R.id.coverArtView)
    ImageView mCoverArt;
    @ViewById(R.id.container)
    View mContainer;
    @ViewById(R.id.loading)
    ProgressBar loading;
    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;
    private AQuery mAquery;
    /**
     * Playback state as this fragment tracks it. start, togglePlayback, play, the Cast listener
     * and onPause set it, and it decides the next action and the play button's look.
     */
    private PlaybackState mPlaybackState;
    private Timer mSeekbarTimer;
    private Timer mControllersTimer;
    private final Handler mHandler = new Handler();
    private boolean mControllersVisible;
    private int mDuration;
    /**
     * Media being shown. It comes from the "media" argument, and changeQuality replaces it with a
     * copy built around the chosen track's content id.
     */
    private MediaInfo mSelectedMedia;
    private boolean servicesAvailable;
    private CastContext mCastContext;
    private CastSession mCastSession;
    /**
     * Quality variants taken from the media's tracks. The picker lists them, and the remote paths
     * send the last one to the receiver.
     */
    private List<MediaTrack> tracks;
    /**
     * Where playback happens. updatePlaybackLocation is the main writer; play, togglePlayback,
     * onPause and the seek-bar task branch on it.
     */
    private PlaybackLocation mLocation;
    /**
     * Index into tracks of the selected quality; it is 0 until the picker changes it.
     */
    private int chosenQuality;
    @App
    NoeApp app;
    /**
     * Videos loaded so far across all pages, in list order. The adapter shows them after the
     * description card, so video i sits at adapter position i + 1.
     */
    private List<VideoItem> videos;
    private CustomRendererRecyclerViewAdapter mAdapter;
    private VideoDescription videoDescription;
    private VideoItem videoItem;
    private LinearLayoutManager layoutManager;
    private Paging paging;
    /**
     * Playback position in milliseconds, captured by changeQuality before it re-prepares the
     * player.
     */
    private long position;
    private LoaderManager.LoaderCallbacks<List<MediaInfo>> mCallbacks;

    //ExoPlayer
    private DataSource.Factory dataSourceFactory;
    /**
     * Local player. setupPlayer replaces it on each call, and onDestroy releases it.
     */
    private SimpleExoPlayer player;
    private ExtractorsFactory extractorsFactory;
    private HlsMediaSource videoSource;
    private TrackSelectionView trackSelectionHelper;
    private DefaultTrackSelector trackSelector;
    /**
     * Adaptive selection factory shared by every DefaultTrackSelector that setupPlayer builds.
     */
    private ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
    EventBus eventBus;

    /**
     * Each of these four click handlers opens a fixed web address with ACTION_VIEW and lets the
     * system choose the app that shows it.
     */
    @Click
    void facebookClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/tvnoe")));
    }

    @Click
    void twitterClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/tv_noe")));
    }

    @Click
    void instagramClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/tv_noe")));
    }

    @Click
    void noeClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.tvnoe.cz/")));
    }

    /**
     * Runs once the injected views exist. initViews must come before initDescription, which writes
     * into mAdapter, and before the scroll listener, which needs layoutManager.
     */
    @AfterViews
    void start() {
        eventBus = EventBus.getDefault();
        videoDescription = new VideoDescription();

        // Cast calls here and in onResume and onPause are made only when the activity reports the
        // services available; otherwise mCastContext stays null.
        servicesAvailable = ((MainActivity) getActivity()).getServicesAvailability();
        mAquery = new AQuery(getActivity());

        initViews();

        videos = new ArrayList<>();
        paging = new Paging();
        // The action bar title is cleared while the player is shown, and onStop sets it back.
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        TextView title = mActionBar.getCustomView().findViewById(R.id.action_bar_title);
        title.setText("");
        if (servicesAvailable) {
            setupCastListener();

            mCastContext = CastContext.getSharedInstance(getActivity());
            mCastSession = mCastContext.getSessionManager()
                    .getCurrentCastSession();
        }
        // Code after this block reads mSelectedMedia, so the arguments must carry a "media" entry.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSelectedMedia = bundle.getParcelable("media");
            initDescription();

            // Playback is prepared only when the media has at least one track. shouldStart and
            // startPosition are optional extras that default to false and 0.
            if (mSelectedMedia.getMediaTracks() != null && !mSelectedMedia.getMediaTracks().isEmpty()) {
                tracks = mSelectedMedia.getMediaTracks();
                boolean shouldStartPlayback = bundle.getBoolean("shouldStart");
                int startPosition = bundle.getInt("startPosition", 0);


                Log.d(TAG, "Setting url of the VideoView to: " + mSelectedMedia.getContentId());

                if (shouldStartPlayback) {
                    // load and start immediately: the player is set up here, as a tap would
                    setupPlayer(mSelectedMedia.getContentId());
                    player.setPlayWhenReady(true);
                    mPlaybackState = PlaybackState.PLAYING;
                    updatePlaybackLocation(PlaybackLocation.LOCAL);
                    updatePlayButton(mPlaybackState);

                    // A start position of 0 is the beginning anyway, so the seek is skipped.
                    if (startPosition > 0) {
                        player.seekTo(startPosition);
                    }
                    startControllersTimer();
                } else {
                    // don't start playback
                    if (mCastSession != null && mCastSession.isConnected()) {
                        // With a connected Cast session the screen opens in remote mode: the cover
                        // is shown and the hide-controls timer is not started.
                        updatePlaybackLocation(PlaybackLocation.REMOTE);
                    } else {
                        updatePlaybackLocation(PlaybackLocation.LOCAL);
                    }
                    mPlaybackState = PlaybackState.IDLE;
                }
            }
        }
        // Sizes the video box for portrait first. checkOrientation at the end switches to full
        // screen if the device is in landscape.
        updateMetadata(true);

        // Media with no tracks cannot be played. The play button goes away, the cover stops
        // reacting to taps, and the screen is locked to portrait so the full-screen layout never
        // appears.
        if (mSelectedMedia.getMediaTracks() == null || mSelectedMedia.getMediaTracks().size() < 1) {
            mPlayCircle.setVisibility(View.GONE);
            mCoverArt.setClickable(false);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
        // A "showId" in the custom data asks for the related shows, and the result arrives as a
        // GetShowsById event. A JSON error hides the spinner instead.
        if (mSelectedMedia.getCustomData().has("showId")) {
            try {
                app.getJobManager().addJobInBackground(GetShowsForVideoJob_.getInstance_(getActivity()).withId(mSelectedMedia.getCustomData().getString("showId")));
                loading.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                loading.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
        // An "id" loads the videos of a group page by page. The endless scroll listener advances
        // paging and queues the next job as the list nears its end, and the first page is
        // requested right away.
        if (mSelectedMedia.getCustomData().has("id")) {
            recyclerView.setHasFixedSize(true);
            recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    paging.nextPage();
                    try {
                        loadPagedItems();
                    } catch (JSONException e) {
                        loading.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            });
            try {
                loadPagedItems();
            } catch (JSONException e) {
                loading.setVisibility(View.GONE);
                e.printStackTrace();
            }
            loading.setVisibility(View.VISIBLE);
        }
        checkOrientation();
    }

    /**
     * Builds the description card from the VideoItem stored in Realm under the "primaryKey"
     * argument, so that item must already be stored; itemClicked writes it before opening a
     * fragment. Title, description and subtitle are HTML parsed into spans, and a missing field
     * leaves the card's earlier value. onSubscribedChanged also calls this to refresh the card.
     */
    private void initDescription() {
        Bundle bundle = getArguments();
        Realm db = NoeApp.getDb();
        videoItem = db.where(VideoItem.class).equalTo("primaryKey", bundle.getString("primaryKey")).findFirst();
        videoDescription.setNoLiveInet(videoItem.getNoLiveInet());
        videoDescription.setSerialSubscribed(videoItem.getSerialSubscribed());
        videoDescription.setShowSubscribed(videoItem.getShowSubscribed());
        if (videoItem.getTitle() != null) {
            videoDescription.setTitle(SpannedString.valueOf(Html.fromHtml(videoItem.getTitle())));
        }
        if (videoItem.getThumbnail() != null) {
            // Glide loads the thumbnail into the cover image asynchronously, while the view is
            // made visible at once.
            Glide.with(this).load(videoItem.getThumbnail()).into(mCoverArt);
            mCoverArt.setVisibility(View.VISIBLE);
        }
        if (videoItem.getDescription() != null) {
            videoDescription.setDescription(SpannedString.valueOf(Html.fromHtml(videoItem.getDescription())));
        }
        videoDescription.setPrimaryKey(bundle.getString("primaryKey"));
        if (videoItem.getSubtitle() != null) {
            videoDescription.setAuthor(SpannedString.valueOf(Html.fromHtml(videoItem.getSubtitle())));
        }
        // If the adapter's first item is already the description card, it is replaced in place,
        // however far the list is scrolled. Otherwise the card is inserted, so it stays at position 0.
        if (mAdapter.getItemCount() > 0) {
            if (mAdapter.getItem(0) instanceof VideoDescription) {
                mAdapter.replaceItem(0, videoDescription);
            } else {
                mAdapter.addItem(0, videoDescription);
            }
        } else {
            mAdapter.addItem(0, videoDescription);
        }

    }


    /**
     * Queues a job for the current page of the group named by the "id" custom data. The answer
     * comes back as a GetShowsByGroupId event. Throws JSONException when the custom data has no
     * "id".
     */
    private void loadPagedItems() throws JSONException {
        loading.setVisibility(View.VISIBLE);
        app.getJobManager().addJobInBackground(GetShowsByGroupJob_.getInstance_(getActivity()).withId(mSelectedMedia.getCustomData().getString("id")).withPaging(paging));

    }


    /**
     * Builds an HLS player for the URL. The data source factory carries a user agent built from
     * the app name and is kept for changeQuality. A fresh track selector is attached, and the
     * player is bound to the view and prepared, but it does not play until setPlayWhenReady(true).
     */
    private void setupPlayer(String videoUrl) {
        // Each call (a tap, or autoplay) sets up a new player, so an earlier one is released first.
        if (player != null) {
            player.release();
        }
        dataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getActivity(), "TV Noe"));
        videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));

        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector).build();
        mVideoView.setPlayer(player);
        player.prepare(videoSource);
    }

    /**
     * Shows a hand-built single-choice dialog of the tracks. A divider is child 0 of the root,
     * followed by one CheckedTextView per track whose tag is its index in tracks. Nothing is shown
     * when there are no tracks.
     */
    private void showQualityPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (tracks == null || tracks.size() < 1) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        View dialogView = inflater.inflate(R.layout.track_selection_dialog, null);
        ViewGroup rootView = dialogView.findViewById(R.id.root);

        // Resolves the theme's selectableItemBackground so each row gets the usual touch feedback;
        // the TypedArray is recycled right after reading.
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        int selectableItemBackgroundResourceId = a.getResourceId(0, 0);
        a.recycle();

        rootView.addView(inflater.inflate(R.layout.list_divider, rootView, false));

        // Counting down from the last index lists the tracks in reverse order. With three tracks,
        // the rows from the top are tagged 2, 1, 0.
        for (int i = tracks.size() - 1; i >= 0; i--) {
            CheckedTextView trackView = (CheckedTextView) inflater.inflate(android.R.layout.simple_list_item_single_choice,
                    rootView, false);
            trackView.setTag(i);
            trackView.setBackgroundResource(selectableItemBackgroundResourceId);
            trackView.setText(tracks.get(i).getName());
            trackView.setFocusable(true);
            if (i == chosenQuality) {
                trackView.setChecked(true);
            }
            trackView.setOnClickListener(clickedView -> {
                // Starts at child 1 to skip the divider. Every row is unchecked before the tapped
                // one is checked, so only one row stays checked.
                for (int j = 1; j < rootView.getChildCount(); j++) {
                    ((CheckedTextView) rootView.getChildAt(j)).setChecked(false);
                }
                ((CheckedTextView) clickedView).setChecked(true);
                // chosenQuality changes on the tap itself, and OK then applies whatever index it
                // holds.
                chosenQuality = (int) clickedView.getTag();
            });
            rootView.addView(trackView);
        }

        builder.setTitle("Výběr kvality")
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        // Any exception from the switch is printed, and the dialog closes.
                        changeQuality(chosenQuality);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Switches the local player to another track while keeping its place. The position is read
     * first (0 if the player throws), a new HLS source is prepared on the same player, then it
     * seeks back and plays: at 42000 ms the new quality resumes at 42000 ms. It uses
     * dataSourceFactory and player from setupPlayer, so one must have been set up.
     */
    private void changeQuality(int chosenQuality) {
        mSelectedMedia = MediaInfoBuilder.buildMediaInfo(tracks.get(chosenQuality).getContentId(), mSelectedMedia);

        try {
            position = player.getCurrentPosition();
        } catch (Exception e) {
            position = 0;
            e.printStackTrace();
        }

        videoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(tracks.get(chosenQuality).getContentId()));
        player.prepare(videoSource);
        player.seekTo(position);
        player.setPlayWhenReady(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetShowsByIdFailedEvent event) {
        loading.setVisibility(View.GONE);
        // Warns only when the adapter holds at most the description card, so a failure after some
        // videos have loaded stays silent.
        if (mAdapter.getItemCount() < 2) {
            Toast.makeText(getActivity(), "Nepovedlo se načíst pořady", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Merges the shows into videos: the first batch becomes the list itself and later ones are
     * appended to it. The card is marked not suggested when nothing at all came back, and the
     * adapter is rebuilt as the card followed by every video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetShowsByIdSuccessEvent event) {

        if (videos.size() < 1) {
            videos = event.shows;
        } else {
            videos.addAll(event.shows);
        }

        if (videos.isEmpty()) {
            videoDescription.setSuggested(false);
        }


        // setItems replaces the adapter contents, so the card has to be inserted at 0 again on
        // every batch.
        mAdapter.setItems(videos);
        mAdapter.addItem(0, videoDescription);

        mAdapter.notifyDataSetChanged();
        try {
            recyclerView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetShowsByGroupIdFailedEvent event) {
        try {
            loading.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The description card is always there, so a count of 1 means no video was loaded.
        if (mAdapter.getItemCount() < 2) {
            Toast.makeText(getActivity(), "Nepovedlo se načíst pořady", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same merge as the GetShowsById handler, for one page of group videos. Each page is appended,
     * so the scroll listener's pages accumulate in order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetShowsByGroupIdSuccessEvent event) {
        if (videos.size() < 1) {
            videos = event.videos;
        } else {
            videos.addAll(event.videos);
        }

        if (videos.isEmpty()) {
            videoDescription.setSuggested(false);
        }


        mAdapter.setItems(videos);
        mAdapter.addItem(0, videoDescription);

        mAdapter.notifyDataSetChanged();
        try {
            recyclerView.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the Cast session listener, which onResume adds and onPause removes. Started and
     * resumed sessions go to onApplicationConnected, and ended or failed ones go to
     * onApplicationDisconnected. The transitional callbacks do nothing.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {
            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {
            }

            @Override
            public void onSessionEnding(CastSession session) {
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
            }

            // If the video was playing locally, it is handed to the receiver at the player's
            // current position with autoplay, and the button update is skipped. Otherwise the
            // screen goes idle in remote mode. Either way it reads mSelectedMedia, so nothing
            // happens to playback when no media is set.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                if (null != mSelectedMedia) {

                    if (mPlaybackState == PlaybackState.PLAYING) {
                        loadRemoteMedia((int) player.getCurrentPosition(), true);
                        return;
                    } else {
                        mPlaybackState = PlaybackState.IDLE;
                        updatePlaybackLocation(PlaybackLocation.REMOTE);
                    }
                }
                updatePlayButton(mPlaybackState);
            }

            // Returns to local idle mode: the cover and play button come back, and the hide timer
            // stays stopped.
            private void onApplicationDisconnected() {
                updatePlaybackLocation(PlaybackLocation.LOCAL);
                mPlaybackState = PlaybackState.IDLE;
                mLocation = PlaybackLocation.LOCAL;
                updatePlayButton(mPlaybackState);
            }
        };
    }

    /**
     * Records the location and arranges the views for it. Locally, a playing or buffering state
     * shows the video and starts the five-second hide timer, and any other state shows the cover.
     * Remote shows the cover and hides the action bar when not in portrait.
     */
    private void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
        if (location == PlaybackLocation.LOCAL) {
            if (mPlaybackState == PlaybackState.PLAYING
                    || mPlaybackState == PlaybackState.BUFFERING) {
                setCoverArtStatus(null);
                startControllersTimer();
            } else {
                stopControllersTimer();
                setCoverArtStatus(MediaUtils.getImageUrl(mSelectedMedia, 0));
            }
        } else {
            stopControllersTimer();
            setCoverArtStatus(MediaUtils.getImageUrl(mSelectedMedia, 0));
            updateControllersVisibility(false);
        }
    }

    /**
     * indicates whether we are doing a local or a remote playback
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * List of various states that we can be in
     */
    public enum PlaybackState {
        /**
         * BUFFERING is set only in play's remote path; the other states are set across the
         * playback methods and the Cast listener.
         */
        PLAYING, PAUSED, BUFFERING, IDLE
    }

    /**
     * Cast listener built by setupCastListener. It stays null when services are unavailable, and
     * every use is guarded by servicesAvailable.
     */
    private SessionManagerListener<CastSession> mSessionManagerListener;
    private MenuItem mQueueMenuItem;

    /**
     * Resumes at position in milliseconds. Locally it seeks and plays; remotely it marks the state
     * buffering and asks the receiver to seek. Either way the hide and poll timers restart, and
     * mLocation must already be set.
     */
    private void play(int position) {
        startControllersTimer();
        switch (mLocation) {
            case LOCAL:
                player.seekTo(position);
                try {
                    player.setPlayWhenReady(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case REMOTE:
                mPlaybackState = PlaybackState.BUFFERING;
                updatePlayButton(mPlaybackState);
                mCastSession.getRemoteMediaClient().seek(position);
                break;
            default:
                break;
        }
        restartTrickplayTimer();
    }


    /**
     * Handles a play button tap from the current state and location. PAUSED plays locally or
     * reloads the media on the receiver from 0; PLAYING pauses the local player; IDLE plays
     * locally or, with a connected session, opens the queue popup for the last track. The controls
     * timer is stopped first, and the button is redrawn at the end from the resulting state.
     */
    private void togglePlayback() {
        stopControllersTimer();
        switch (mPlaybackState) {
            case PAUSED:
                switch (mLocation) {
                    case LOCAL:
                        try {
                            player.setPlayWhenReady(true);
                            Log.d(TAG, "Playing locally...");
                            mPlaybackState = PlaybackState.PLAYING;
                            startControllersTimer();
                            restartTrickplayTimer();
                            updatePlaybackLocation(PlaybackLocation.LOCAL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case REMOTE:
                        // The remote resume reloads from position 0, not from where playback
                        // paused.
                        loadRemoteMedia(0, true);
                        break;
                    default:
                        break;
                }
                break;

            case PLAYING:
                try {
                    player.setPlayWhenReady(false);
                    mPlaybackState = PlaybackState.PAUSED;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case IDLE:
                switch (mLocation) {
                    case LOCAL:
                        try {
                            player.setPlayWhenReady(true);
                            mPlaybackState = PlaybackState.PLAYING;

                            restartTrickplayTimer();
                            updatePlaybackLocation(PlaybackLocation.LOCAL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case REMOTE:
                        if (mCastSession != null && mCastSession.isConnected()) {
                            // The receiver is offered the last track's content id, the same one
                            // loadRemoteMedia sends.
                            MediaInfo mediaInfo = MediaInfoBuilder.buildMediaInfo(tracks.get(tracks.size() - 1).getContentId(), mSelectedMedia);
                            Utils.showQueuePopup(getActivity(), mPlayCircle, mediaInfo);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        updatePlayButton(mPlaybackState);
    }

    /**
     * Loads the media on the receiver at position in milliseconds, and does nothing without a
     * session or remote client. A one-shot listener opens the expanded controls screen on the
     * first status update and then removes itself, so later updates don't open it again.
     */
    private void loadRemoteMedia(int position, boolean autoPlay) {
        if (mCastSession == null) {
            return;
        }

        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(getActivity(), ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
            }

            @Override
            public void onQueueStatusUpdated() {
            }

            @Override
            public void onPreloadStatusUpdated() {
            }

            @Override
            public void onSendingRemoteMediaRequest() {
            }

            @Override
            public void onAdBreakStatusUpdated() {
            }
        });
        MediaInfo mediaInfo = MediaInfoBuilder.buildMediaInfo(tracks.get(tracks.size() - 1).getContentId(), mSelectedMedia);

        remoteMediaClient.load(mediaInfo, autoPlay, position);
    }

    /**
     * Only whether url is null matters; its value is never loaded. The video is made INVISIBLE
     * rather than GONE, so it keeps its layout box under the cover.
     */
    private void setCoverArtStatus(String url) {
        if (url != null) {
            mCoverArt.setVisibility(View.VISIBLE);
            mPlayCircle.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.INVISIBLE);
        } else {
            mCoverArt.setVisibility(View.GONE);
            mPlayCircle.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    private void stopTrickplayTimer() {
        Log.d(TAG, "Stopped TrickPlay Timer");
        if (mSeekbarTimer != null) {
            mSeekbarTimer.cancel();
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so a new one is made. The seek-bar task first
     * runs after 100 ms and then every 1000 ms.
     */
    private void restartTrickplayTimer() {
        stopTrickplayTimer();
        mSeekbarTimer = new Timer();
        mSeekbarTimer.scheduleAtFixedRate(new UpdateSeekbarTask(), 100, 1000);

        Log.d(TAG, "Restarted TrickPlay Timer");
    }

    private void stopControllersTimer() {
        if (mControllersTimer != null) {
            mControllersTimer.cancel();
        }
    }

    /**
     * Restarts the five-second countdown that hides the controls. In remote mode the old timer is
     * cancelled and no new one is started.
     */
    private void startControllersTimer() {
        if (mControllersTimer != null) {
            mControllersTimer.cancel();
        }
        if (mLocation == PlaybackLocation.REMOTE) {
            return;
        }
        mControllersTimer = new Timer();
        mControllersTimer.schedule(new HideControllersTask(), 5000);
    }

    // should be called from the main thread
    private void updateControllersVisibility(boolean show) {
        // Showing works in any orientation, but hiding is skipped when the orientation is
        // portrait.
        if (show) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        } else {
            if (!Utils.isOrientationPortrait(getActivity())) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            }
        }
    }

    /**
     * Undoes onResume: it stops event delivery and lets the screen sleep again. For local playback
     * it also cancels both timers, pauses the player and marks the state PAUSED; remote playback
     * is left running.
     */
    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d(TAG, "onPause() was called");
        if (mLocation == PlaybackLocation.LOCAL) {
            if (mSeekbarTimer != null) {
                mSeekbarTimer.cancel();
                mSeekbarTimer = null;
            }
            if (mControllersTimer != null) {
                mControllersTimer.cancel();
            }
            try {
                player.setPlayWhenReady(false);

            } catch (Exception e) {
                e.printStackTrace();
            }

            mPlaybackState = PlaybackState.PAUSED;
            updatePlayButton(PlaybackState.PAUSED);
        }
        if (servicesAvailable) {
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    /**
     * Restores the action bar title that start cleared. It uses the titles_array entry at
     * MainActivity_.actualFragment, or an empty title for the archive fragment.
     */
    @Override
    public void onStop() {
        String title;
        if (MainActivity_.actualFragment == MainActivity.ARCHIVE_TYPE_FRAGMENT) {
            title = "";
        } else {
            String titles[] = getResources().getStringArray(R.array.titles_array);
            title = titles[MainActivity_.actualFragment];
        }
        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        TextView textView = mActionBar.getCustomView().findViewById(R.id.action_bar_title);
        textView.setText(title);

        Log.d(TAG, "onStop() was called");
        super.onStop();
    }

    /**
     * Stops both timers and releases the player when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() is called");
        stopControllersTimer();
        stopTrickplayTimer();
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart was called");
        super.onStart();
    }

    /**
     * Registers for events, keeps the screen on and adds the Cast listener. For playable media it
     * then chooses the location again from the current session, because a session may have
     * connected or ended while the fragment was paused.
     */
    @Override
    public void onResume() {
        eventBus.register(this);

        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.d(TAG, "onResume() was called");
        if (servicesAvailable) {
            mCastContext.getSessionManager().addSessionManagerListener(
                    mSessionManagerListener, CastSession.class);
        }
        if (mSelectedMedia.getMediaTracks() != null && mSelectedMedia.getMediaTracks().size() > 0) {
            if (mCastSession != null && mCastSession.isConnected()) {
                updatePlaybackLocation(PlaybackLocation.REMOTE);
            } else {
                updatePlaybackLocation(PlaybackLocation.LOCAL);
            }
        }

        if (mQueueMenuItem != null) {
            mQueueMenuItem.setVisible(mCastSession != null && mCastSession.isConnected());
        }
        super.onResume();
    }

    /**
     * Runs on the Timer's own thread, so the view work is posted to mHandler.
     */
    private class HideControllersTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(() -> {
                updateControllersVisibility(false);
                mControllersVisible = false;
            });
        }
    }

    /**
     * Polls the local player position on each tick and hands it to updateSeekbar. The tick does
     * nothing in remote mode or before a player exists.
     */
    private class UpdateSeekbarTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(() -> {
                if (mLocation == PlaybackLocation.LOCAL && player != null) {
                    int currentPos = (int) player.getCurrentPosition();

                    updateSeekbar(currentPos, mDuration);
                }
            });
        }

    }

    private void updateSeekbar(int position, int duration) {
        // The player view's own time bar follows the player; seeking the player to the position it
        // reports would only flush its buffer every second.
    }

    /**
     * Sets the play circle in two steps. First it is visible only without a connected or
     * connecting session; then PLAYING and PAUSED flip that, showing it only with a session, and
     * IDLE forces the cover and button visible with the video hidden. BUFFERING keeps the first
     * step's result.
     */
    private void updatePlayButton(PlaybackState state) {
        Log.d(TAG, "Controls: PlayBackState: " + state);
        boolean isConnected = (mCastSession != null)
                && (mCastSession.isConnected() || mCastSession.isConnecting());
        mPlayCircle.setVisibility(isConnected ? View.GONE : View.VISIBLE);
        switch (state) {
            case PLAYING:
                mPlayCircle.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                break;

            case PAUSED:
                mPlayCircle.setVisibility(isConnected ? View.VISIBLE : View.GONE);
                break;
            case IDLE:
                mPlayCircle.setVisibility(View.VISIBLE);
                mCoverArt.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the quality picker when a QualityButtonClickedEvent is posted while the fragment is
     * resumed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QualityButtonClickedEvent event) {
        showQualityPicker();
    }

    /**
     * Called when the activity itself handles the configuration change, so the layout is
     * rearranged without recreating the fragment.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        checkOrientation();
    }

    /**
     * In landscape it hides the action bar, sets full-screen window flags and low-profile system
     * bars, and sizes the video to the whole display on black. Otherwise it does the reverse, with
     * the ratio-sized box on white.
     */
    private void checkOrientation() {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }

            updateMetadata(false);
            mContainer.setBackgroundColor(getResources().getColor(R.color.black));
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().show();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }

            updateMetadata(true);
            mContainer.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Sets the video view's size from the display size. false gives the full display, and true
     * gives the full width with height width × mAspectRatio.
     */
    private void updateMetadata(boolean visible) {
        ConstraintLayout.LayoutParams lp;
        if (!visible) {
            Point displaySize = Utils.getDisplaySize(getActivity());

            lp = new ConstraintLayout.LayoutParams(displaySize.x, displaySize.y);
            mVideoView.setLayoutParams(lp);
            mVideoView.invalidate();
        } else {
            Point displaySize = Utils.getDisplaySize(getActivity());

            lp = new ConstraintLayout.LayoutParams(displaySize.x,
                    (int) (displaySize.x * mAspectRatio));
            mVideoView.setLayoutParams(lp);
            mVideoView.invalidate();
        }
    }

    /**
     * Sets up the vertical list with two renderers: video rows, which report taps to this
     * fragment, and the description card. It also gives the cover its shared-element transition
     * name.
     */
    private void initViews() {
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);

        mAdapter = new CustomRendererRecyclerViewAdapter();

        mAdapter.registerRenderer(new VideoItemRenderer(getActivity(), this));
        mAdapter.registerRenderer(new VideoDescriptionRenderer(getActivity()));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        ViewCompat.setTransitionName(mCoverArt, getString(R.string.transition_image));

        // status 2 means mobile data; ask before streaming over it
        mPlayCircle.setOnClickListener(view -> {
            // Each tap builds a fresh player before the mobile-data check, so the dialog's Yes
            // only has to call togglePlayback.
            setupPlayer(mSelectedMedia.getContentId());
            if (NetworkUtil.getConnectivityStatus(getContext()) == NetworkUtil.TYPE_MOBILE) {
                showConnectivityDialog();
            } else {
                togglePlayback();
            }

        });
        // The cover behaves the same as the play circle.
        mCoverArt.setOnClickListener(view -> {
            setupPlayer(mSelectedMedia.getContentId());
            if (NetworkUtil.getConnectivityStatus(getContext()) == NetworkUtil.TYPE_MOBILE) {
                showConnectivityDialog();
            } else {
                togglePlayback();
            }
        });
    }

    /**
     * Asks before playing over mobile data. Yes runs togglePlayback and No just closes. On
     * Lollipop and later the Material alert theme is used.
     */
    public void showConnectivityDialog() {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(getContext());
        }
        builder.setTitle("Mobilní data")
                .setMessage("Jste si jisti, že chcete sledovat pořad na mobilních datech?")
                .setPositiveButton(android.R.string.yes, (dialog, which) -> togglePlayback())
                .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                .show();
    }


    /**
     * An ImageButton inside a row opens the queue popup. Any other tap opens a new player fragment
     * for that video without autoplay. position is an adapter position, so position - 1 indexes
     * videos: tapping adapter row 3 opens videos.get(2).
     */
    @Override
    public void itemClicked(View view, MediaInfo info, int position) {

        if (view instanceof ImageButton) {
            Utils.showQueuePopup(getActivity(), view, info);
        } else {

            PlayerFragment_ fragment = new PlayerFragment_();
            Bundle args = new Bundle();
            args.putParcelable("media", info);
            args.putBoolean("shouldStart", false);
            args.putString("primaryKey", videos.get(position - 1).getPrimaryKey());
            // The item is written to Realm first so the new fragment's initDescription can find it
            // by primary key. The Realm handle is closed once the transaction ends.
            Realm db = NoeApp.getDb();
            db.executeTransaction(realm -> {
                realm.copyToRealmOrUpdate(videos.get(position - 1));
            });
            db.close();

            fragment.setArguments(args);
            ((MainActivity) getActivity()).replaceFragment(fragment);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscribedChanged(SubscriptionChangedEvent event) {
        // A change to one video refreshes the description and at most the first matching row. Any
        // other change rechecks the whole list. The card is row 0, so video i is row i + 1.
        if (event.videoChanged) {
            initDescription();
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).getProgramId() != null)
                    if (videos.get(i).getProgramId().equalsIgnoreCase(event.changedId)) {
                        mAdapter.notifyItemChanged(i + 1);
                        return;
                    }
            }
        } else {
            // checkSubscribed's result replaces the list, and then every row is redrawn.
            videos = SubscriptionUtils.checkSubscribed(videos);
            mAdapter.notifyDataSetChanged();
        }
    }
}
