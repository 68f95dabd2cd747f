/*
 * Hooks StreamFragment into the fragment lifecycle. onCreate fills the app and event-bus fields
 * before the base onCreate and registers with the bus afterward, and onCreateView falls back to
 * inflating fragment_stream. onViewCreated triggers onViewChanged, which binds the player, cover
 * art, play button, list, empty and loading views and the video overlay, then calls start().
 * onDestroyView clears every bound view and onDestroy unregisters from the bus, so each of these
 * pairs must stay together. builder() creates instances that carry the given arguments.
 */
package net.ralvavan.noe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.R;
import net.ralvavan.noe.view.player.MyPlayerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.EventBus;

public final class StreamFragment_
    extends StreamFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier for the length of onCreate ties the listener
        // registration in init_ to this fragment; the old notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Happens after super.onCreate and is paired with the unregister call in onDestroy.
        eventBus.register(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Null means the view is not created yet or is already destroyed; every id then yields
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            contentView_ = inflater.inflate(R.layout.fragment_stream, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Every field bound in onViewChanged is nulled here so a retained fragment holds no views
        // from a destroyed hierarchy.
        mVideoView = null;
        mContainer = null;
        mCoverArt = null;
        mPlayCircle = null;
        recyclerView = null;
        mEmptyView = null;
        mLoadingView = null;
        videoOverlay = null;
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

    public static StreamFragment_ .FragmentBuilder_ builder() {
        return new StreamFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mVideoView = ((MyPlayerView) hasViews.internalFindViewById(R.id.stream_videoView1));
        // mContainer, mEmptyView and mLoadingView are assigned without a cast, so their field
        // types decide the generic return type; a mismatched view type shows up as a
        // ClassCastException at the assignment.
        mContainer = hasViews.internalFindViewById(R.id.stream_container);
        mCoverArt = ((ImageView) hasViews.internalFindViewById(R.id.stream_coverArtView));
        mPlayCircle = ((ImageButton) hasViews.internalFindViewById(R.id.stream_play_circle));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.stream_recycler));
        mEmptyView = hasViews.internalFindViewById(R.id.stream_empty_view);
        mLoadingView = hasViews.internalFindViewById(R.id.stream_loader);
        videoOverlay = ((ConstraintLayout) hasViews.internalFindViewById(R.id.stream_video_overlay));
        {
            // start() runs only after all eight fields are assigned; a missing id leaves its field
            // null.
            start();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base onDestroy, mirroring the register call in onCreate.
        eventBus.unregister(this);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, StreamFragment>
    {


        @Override
        public StreamFragment build() {
            StreamFragment_ fragment_ = new StreamFragment_();
            // args holds whatever was put through the builder; build returns the subclass typed as
            // StreamFragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
