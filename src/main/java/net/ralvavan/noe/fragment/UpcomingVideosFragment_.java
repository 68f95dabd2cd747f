/*
 * Subclass of UpcomingVideosFragment that supplies its lifecycle wiring. onCreate sets the default
 * EventBus and registers the fragment on it. onCreateView inflates fragment_video_recycler unless
 * the parent already returned a view, and onViewCreated fires the notifier whose listener binds
 * recyclerView and loading and then calls start(). The steps in onCreate must keep their order,
 * since eventBus is only assigned in init_. The bus registration lasts from onCreate to onDestroy,
 * longer than the view, and onDestroyView drops the view references so they stay null until the
 * next onViewCreated.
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

public final class UpcomingVideosFragment_
  extends UpcomingVideosFragment
  implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier the current static one, so the registration in init_
        // attaches this fragment to it; the previous notifier is put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        eventBus.register(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when contentView_ has been
        // cleared.
        if (contentView_ == null) {
            return null;
        }
        return ((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the returned view is handed back to the fragment
            // machinery, which attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_video_recycler, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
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
        // Runs onViewChanged below, so start() runs again each time the view is recreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycler_recycler));
        loading = ((ProgressBar) hasViews.internalFindViewById(R.id.recycler_loading));
        // start() uses the two views, so it must come after they are looked up.
        start();
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, UpcomingVideosFragment>
    {


        @Override
        public UpcomingVideosFragment build() {
            // Builds this subclass, not the parent, so the wiring above applies; args holds
            // whatever the builder collected.
            UpcomingVideosFragment_ fragment_ = new UpcomingVideosFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
