/*
 * Connects SubscribedShowsFragment to the fragment lifecycle. It sets the event bus before the
 * base onCreate and registers this fragment on it afterward. It inflates fragment_video_recycler
 * when the base class gives no view. onViewChanged binds the list and loader and then calls
 * start(). onDestroyView drops those views, onDestroy unregisters from the bus, and builder()
 * produces instances with the collected arguments.
 */
package net.ralvavan.noe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import net.ralvavan.noe.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.EventBus;

public final class SubscribedShowsFragment_
    extends SubscribedShowsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap limits the registration in init_ to this instance's notifier; the
        // previous one is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registers this fragment's subscriber method after the base onCreate; paired with the
        // unregister call in onDestroy.
        eventBus.register(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false since the fragment manager adds the returned view to the
            // container.
            contentView_ = inflater.inflate(R.layout.fragment_video_recycler, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the bound views lets the old hierarchy go when the fragment outlives its view.
        recyclerView = null;
        loading = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SubscribedShowsFragment_ .FragmentBuilder_ builder() {
        return new SubscribedShowsFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_recycler));
        loading = ((ProgressBar) hasViews.internalFindViewById(R.id.recycler_loading));
        {
            // start() uses loading and recyclerView directly, so both must be bound first.
            start();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base onDestroy, matching the register call in onCreate.
        eventBus.unregister(this);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SubscribedShowsFragment_ .FragmentBuilder_, SubscribedShowsFragment>
    {


        @Override
        public SubscribedShowsFragment build() {
            SubscribedShowsFragment_ fragment_ = new SubscribedShowsFragment_();
            // The builder's arguments are attached before the fragment is returned as its base
            // type.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
