/*
 * Adds view-ready wiring and intent builders to QueueListViewActivity. During onCreate it makes
 * its own notifier current and registers itself as a listener on it, runs the parent's onCreate,
 * restores the previous notifier, and then sets the queue layout. Every setContentView variant
 * fires that notifier, which calls back onViewChanged and so the inherited start(). The nested
 * builder launches this activity from either a Context or a Fragment.
 */
package net.ralvavan.noe.queue.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import net.ralvavan.noe.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QueueListViewActivity_ extends QueueListViewActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps a static current notifier, so the registration in init_ lands on
        // this instance's notifier; putting the previous one back afterwards leaves any outer
        // notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier is restored. The resulting notifyViewChanged is what
        // triggers onViewChanged and start(), so start() sees the inflated views.
        setContentView(R.layout.queue_activity);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lets view lookups made through HasViews resolve against this activity's own hierarchy.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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

    public static QueueListViewActivity_.IntentBuilder_ intent(Context context) {
        return new QueueListViewActivity_.IntentBuilder_(context);
    }

    public static QueueListViewActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new QueueListViewActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        start();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<QueueListViewActivity_.IntentBuilder_>
    {

        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, QueueListViewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, and the fragment is kept so that a
            // result returns to the fragment rather than to the activity.
            super(fragment.getActivity(), QueueListViewActivity_.class);
            fragment_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is tried first, then an Activity context with the stored options. A
            // plain Context starts the activity without a request code, so no result comes back.
            if (fragment_!= null) {
                fragment_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
