/*
 * Subclass of VideoRecyclerFragment that supplies the fields and view binding its parent relies
 * on. init_ sets app from NoeApp_ and eventBus to the default bus before the parent's onCreate
 * creates the items list, and then the fragment registers on the bus. onViewCreated notifies the
 * listener registered in init_, which looks up recyclerView and loading in the inflated
 * fragment_video_recycler layout and calls start(). start() dereferences both views and app, so it
 * may run only after this binding.
 */
package net.ralvavan.noe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.EventBus;

public final class VideoRecyclerFragment_
  extends VideoRecyclerFragment
  implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier swap scopes registerOnViewChangedListener in init_ to this
        // instance's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered once per fragment rather than once per view, so success events can arrive
        // while recyclerView and loading are null; the parent's handlers check loading for that
        // case.
        eventBus.register(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_video_recycler, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        // Cleared so the destroyed views are not kept; onViewChanged binds the new ones.
        loading = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must be set before the parent's start(), which queues every job through app.
        app = NoeApp_.getInstance();
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_recycler));
        loading = ((ProgressBar) hasViews.internalFindViewById(R.id.recycler_loading));
        start();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the parent's teardown, so no further events reach this fragment.
        eventBus.unregister(this);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, VideoRecyclerFragment>
    {


        @Override
        public VideoRecyclerFragment build() {
            VideoRecyclerFragment_ fragment_ = new VideoRecyclerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
