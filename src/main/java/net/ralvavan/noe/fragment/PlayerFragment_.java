/*
 * Extends PlayerFragment to inject the app instance, inflate the player layout, and bind the
 * player, container, cover art, play button, list and spinner views. It also sets the four social
 * icon click handlers and then calls start(). During creation it swaps in this instance's
 * view-change notifier so that init_ registers with it. onViewCreated later fires that notifier,
 * which runs onViewChanged. onDestroyView clears each bound view field so the destroyed hierarchy
 * is not kept.
 */
package net.ralvavan.noe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.R;
import net.ralvavan.noe.view.player.MyPlayerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayerFragment_
    extends PlayerFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this instance's notifier is the current one, so that its listener
        // registration lands on onViewChangedNotifier_. The earlier notifier is restored after
        // super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null whenever no view exists, either before onCreateView or once onDestroyView
        // has run.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the superclass supplies no view, the player layout is inflated without attaching it
        // to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_player, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Each field bound in onViewChanged is cleared here, so any later callback that touches
        // one of them must check it for null.
        mVideoView = null;
        mContainer = null;
        mCoverArt = null;
        mPlayCircle = null;
        recyclerView = null;
        loading = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The app instance is the only dependency injected for this screen.
        app = NoeApp_.getInstance();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the source of views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The cast needs the view under videoView1 to be a MyPlayerView; any other view type there
        // throws ClassCastException.
        mVideoView = ((MyPlayerView) hasViews.internalFindViewById(R.id.videoView1));
        mContainer = ((View) hasViews.internalFindViewById(R.id.container));
        mCoverArt = ((ImageView) hasViews.internalFindViewById(R.id.coverArtView));
        mPlayCircle = ((ImageButton) hasViews.internalFindViewById(R.id.play_circle));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.player_recycler));
        loading = ((ProgressBar) hasViews.internalFindViewById(R.id.player_loading));
        View view_facebook = hasViews.internalFindViewById(R.id.icon_facebook);
        View view_twitter = hasViews.internalFindViewById(R.id.icon_twitter);
        View view_instagram = hasViews.internalFindViewById(R.id.icon_instagram);
        View view_noe = hasViews.internalFindViewById(R.id.icon_noe);
        // Each icon listener is set only if that icon exists in the layout, and each one forwards
        // to the matching click method of PlayerFragment.
        if (view_facebook!= null) {
            view_facebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlayerFragment_.this.facebookClicked();
                }

            }
            );
        }
        if (view_twitter!= null) {
            view_twitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlayerFragment_.this.twitterClicked();
                }

            }
            );
        }
        if (view_instagram!= null) {
            view_instagram.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlayerFragment_.this.instagramClicked();
                }

            }
            );
        }
        if (view_noe!= null) {
            view_noe.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PlayerFragment_.this.noeClicked();
                }

            }
            );
        }
        // Called only after all view fields are assigned, so start() can use them.
        start();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PlayerFragment>
    {


        @Override
        public PlayerFragment build() {
            // Returns the subclass so the injection in onCreate applies, carrying over the
            // arguments collected by the builder.
            PlayerFragment_ fragment_ = new PlayerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
