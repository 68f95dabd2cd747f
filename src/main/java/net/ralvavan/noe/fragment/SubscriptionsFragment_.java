/*
 * Attaches SubscriptionsFragment to the fragment lifecycle without any event bus. onCreate
 * registers this fragment with its own view-change notifier. onCreateView uses the base view or
 * inflates fragment_subscriptions. onViewCreated leads to onViewChanged, which binds the tab
 * layout and view pager and then calls start(). onDestroyView clears those references, and
 * builder() creates instances with the supplied arguments.
 */
package net.ralvavan.noe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.ralvavan.noe.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubscriptionsFragment_
    extends SubscriptionsFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ and the base onCreate run, so the listener
        // registration belongs to this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // A null content view means lookups made outside the view lifecycle return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the base class takes precedence over the inflated layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_subscriptions, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing both view fields avoids holding a destroyed hierarchy while the fragment itself
        // lives on.
        tabLayout = null;
        viewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SubscriptionsFragment_ .FragmentBuilder_ builder() {
        return new SubscriptionsFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabLayout = ((TabLayout) hasViews.internalFindViewById(R.id.tabs));
        viewPager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        {
            // Called once both views are bound; a missing id leaves its field null.
            start();
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<SubscriptionsFragment_ .FragmentBuilder_, SubscriptionsFragment>
    {


        @Override
        public SubscriptionsFragment build() {
            SubscriptionsFragment_ fragment_ = new SubscriptionsFragment_();
            // The builder's accumulated args become the fragment's arguments before it is
            // returned.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
