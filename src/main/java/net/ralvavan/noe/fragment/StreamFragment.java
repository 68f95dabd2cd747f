package net.ralvavan.noe.fragment;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.cast.MediaInfo;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.R;
import net.ralvavan.noe.activity.MainActivity;
import net.ralvavan.noe.eventbus.network.player.QualityButtonClickedEvent;
import net.ralvavan.noe.eventbus.network.stream.GetStreamFailedEvent;
import net.ralvavan.noe.eventbus.network.stream.GetStreamSuccessEvent;
import net.ralvavan.noe.job.video.GetStreamJob_;
import net.ralvavan.noe.model.entity.stream.StreamItem;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.QualityPicker;
import net.ralvavan.noe.view.listener.ItemClickListener;
import net.ralvavan.noe.view.player.MyPlayerView;
import net.ralvavan.noe.view.recycler.stream.StreamViewRenderer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The live stream: the player with its cover and play circle on top, and the channel's current
 * programme under it. The stream (its URLs by quality and the programme) comes from GetStreamJob_.
 */
@EFragment(R.layout.fragment_stream)
public class StreamFragment extends Fragment implements ItemClickListener {

    @ViewById(R.id.stream_videoView1)
    MyPlayerView mVideoView;
    @ViewById(R.id.stream_container)
    View mContainer;
    @ViewById(R.id.stream_coverArtView)
    ImageView mCoverArt;
    @ViewById(R.id.stream_play_circle)
    ImageButton mPlayCircle;
    @ViewById(R.id.stream_recycler)
    RecyclerView recyclerView;
    @ViewById(R.id.stream_empty_view)
    View mEmptyView;
    @ViewById(R.id.stream_loader)
    View mLoadingView;
    /**
     * Holds the cover and the play circle over the player; hidden while the stream plays.
     */
    @ViewById(R.id.stream_video_overlay)
    ConstraintLayout videoOverlay;
    @App
    NoeApp app;
    EventBus eventBus;

    private RendererRecyclerViewAdapter adapter;
    private List<VideoItem> items;
    private StreamItem stream;
    /**
     * The chosen quality's media; its content id is the stream URL played.
     */
    private MediaInfo mediaInfo;
    private SimpleExoPlayer player;

    @AfterViews
    void start() {
        // Portrait is kept on the activity after this screen is left, until another screen sets
        // its own.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // items starts empty, so the adapter has a list before the stream arrives.
        items = new ArrayList<>();
        adapter = new RendererRecyclerViewAdapter();
        // Programme rows are plain detail rows: VideoItem.getType() gives NEWS_TYPE_DETAIL for them.
        adapter.registerRenderer(new StreamViewRenderer(VideoItem.NEWS_TYPE_DETAIL, getContext(), this));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setItems(items);

        mPlayCircle.setOnClickListener(view -> play());
        mCoverArt.setOnClickListener(view -> play());
        // Nothing can be played until the stream arrives.
        mPlayCircle.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        // The result comes back as GetStreamSuccessEvent or GetStreamFailedEvent, handled below on
        // the main thread.
        app.getJobManager().addJobInBackground(GetStreamJob_.getInstance_(getContext()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetStreamSuccessEvent event) {
        stream = event.stream;
        mLoadingView.setVisibility(View.GONE);
        // Without a programme, the current list is kept.
        if (stream.getProgram() != null) {
            items = stream.getProgram();
        }
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        recyclerView.setVisibility(View.VISIBLE);
        // The first quality is played until another one is chosen.
        if (stream.getStreamUrl() != null && !stream.getStreamUrl().isEmpty()) {
            mediaInfo = QualityPicker.pickQuality(stream.getStreamUrl(), getContext());
            mPlayCircle.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetStreamFailedEvent event) {
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        Toast.makeText(getContext(), "Nepovedlo se načíst živé vysílání", Toast.LENGTH_LONG).show();
    }

    /**
     * The quality button lives in the player's controls, which show only while a player is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QualityButtonClickedEvent event) {
        if (player == null) {
            return;
        }
        List<String> qualities = QualityPicker.getQualities();
        String[] names = qualities.toArray(new String[0]);
        new AlertDialog.Builder(getActivity())
                .setTitle("Výběr kvality")
                .setSingleChoiceItems(names, qualities.indexOf(QualityPicker.getChosenQuality()), (dialog, which) -> {
                    // The running player is reused; preparePlayer swaps in the new quality's
                    // playlist.
                    mediaInfo = QualityPicker.getCorrespondingMediaInfo(stream.getStreamUrl(), names[which]);
                    preparePlayer();
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Starts the chosen quality; the cover and play circle give way to the video.
     */
    private void play() {
        // Before the stream arrives, or when it has no URLs, there is nothing to play.
        if (mediaInfo == null) {
            return;
        }
        // A player is built on the first play, and again after onPause has released it.
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            mVideoView.setPlayer(player);
        }
        preparePlayer();
        videoOverlay.setVisibility(View.GONE);
    }

    /**
     * Loads the HLS playlist of mediaInfo into the player and plays it.
     */
    private void preparePlayer() {
        HlsMediaSource source = new HlsMediaSource.Factory(new DefaultDataSourceFactory(getContext()))
                .createMediaSource(MediaItem.fromUri(Uri.parse(mediaInfo.getContentId())));
        // The new source replaces the current one, so a quality change restarts in the same
        // player.
        player.setMediaSource(source);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        if (player != null) {
            // The view lets go of the player before release, so it never holds a released player.
            mVideoView.setPlayer(null);
            player.release();
            // null tells play() to build a new player.
            player = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A live stream is not paused: the player is released (before onDestroyView too) and the
        // play circle shows again.
        releasePlayer();
        videoOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void itemClicked(View view, MediaInfo info, int position) {
        // A programme row opens its player on the cover, like the other lists do.
        PlayerFragment_ fragment = new PlayerFragment_();
        // position indexes items, the list the adapter shows.
        VideoItem item = items.get(position);
        Bundle bundle = new Bundle();
        bundle.putParcelable("media", info);
        bundle.putBoolean("shouldStart", false);
        bundle.putString("primaryKey", item.getPrimaryKey());
        // The player looks the item up by its primary key, so it is stored first.
        Realm db = NoeApp.getDb();
        db.executeTransaction(realm -> {
            // copyToRealmOrUpdate replaces a stored item with the same primary key.
            realm.copyToRealmOrUpdate(item);
        });
        // This instance was opened just for this write, so it is closed here.
        db.close();
        fragment.setArguments(bundle);
        ((MainActivity) getActivity()).replaceFragment(fragment);
    }
}
