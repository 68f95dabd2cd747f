/*
 * Wires MainActivity around the framework's onCreate. init_ sets app and the default event bus and
 * registers this activity as a view-changed listener while this class's own notifier is the
 * current one. The layout's setContentView then fires that notifier, and onViewChanged binds the
 * drawer views before calling start(). The activity stays on the event bus from onCreate until
 * onDestroy.
 */
package net.ralvavan.noe.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.EventBus;

/**
 * Subclass of MainActivity that sets app and eventBus, binds the drawer views and registers the
 * activity on the event bus; setContentView triggers onViewChanged, which calls start().
 */
public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept so it can be put back; while this one is current, listener
        // registrations go to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy.
        eventBus.register(this);
        // This is restored before setContentView, yet the layout notification still arrives,
        // because each setContentView override calls this class's own notifier directly.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Goes to the notifier that is current at this point, which onCreate has just made
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = NoeApp_.getInstance();
        eventBus = EventBus.getDefault();
    }

    @Override
    public void setContentView(
        int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
        View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mDrawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        mDrawerList = ((ListView) hasViews.internalFindViewById(R.id.left_drawer));
        // Must stay last: start() uses the views bound above.
        start();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no event handler runs on an activity that is
        // being torn down.
        eventBus.unregister(this);
        super.onDestroy();
    }

}
