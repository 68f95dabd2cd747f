/*
 * Subclass of ArchiveFragment that supplies its dependencies, binds its views and ties its bus
 * registration to the fragment's lifecycle. onCreate installs its own view-change notifier and
 * runs init_ to register for view changes and fetch the app and the default EventBus. It then
 * calls the parent's onCreate, registers on the bus and restores the previous notifier. After the
 * view is created, onViewChanged binds the six views and calls start, so start runs on every view
 * recreation. The bus registration lasts until onDestroy, past onDestroyView, which nulls the
 * views.
 */
package net.ralvavan.noe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.EventBus;

public final class ArchiveFragment_ extends ArchiveFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no content view is held.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback used when the parent returns no view; the view is not attached to the
            // container because the fragment manager does that.
            contentView_ = inflater.inflate(R.layout.fragment_archive, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears every bound view so the old view tree is not held once the view is gone; bus
        // handlers can still run until onDestroy.
        recyclerView = null;
        loading = null;
        search = null;
        videoOnly = null;
        layout = null;
        noResults = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Both are fetched before the parent's onCreate and before the bus registration, so they
        // are set before any loading or event handling.
        app = NoeApp_.getInstance();
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registers after the parent's onCreate has created the items list that the handlers use.
        eventBus.register(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.archive_recycler);
        loading = (ProgressBar) hasViews.internalFindViewById(R.id.archive_loading);
        search = (MaterialEditText) hasViews.internalFindViewById(R.id.archive_search);
        videoOnly = (Switch) hasViews.internalFindViewById(R.id.archive_video_only);
        layout = hasViews.internalFindViewById(R.id.archive_layout);
        noResults = (TextView) hasViews.internalFindViewById(R.id.archive_no_results);
        // start relies on these fields, so it must run after the lookups.
        start();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the parent teardown, pairing with the registration in onCreate.
        eventBus.unregister(this);
        super.onDestroy();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ArchiveFragment> {

        @Override
        public ArchiveFragment build() {
            // Builds this subclass so that the view binding and bus registration apply.
            ArchiveFragment_ fragment_ = new ArchiveFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
