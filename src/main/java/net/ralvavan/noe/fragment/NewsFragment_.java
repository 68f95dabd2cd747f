/*
 * Extends NewsFragment to supply its dependencies, inflate its layout, bind its views and icon
 * click handlers, and register it on the event bus. onCreate swaps in this instance's view-change
 * notifier, injects the app, API client and bus, then registers with the bus. Once the view
 * exists, the notifier calls onViewChanged, which binds every view and finally calls start().
 * onDestroyView drops the view references, but the bus registration lasts until onDestroy, so
 * events can still arrive while the fragment has no view.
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
import net.ralvavan.noe.client.ApiClient_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.greenrobot.eventbus.EventBus;

public final class NewsFragment_
    extends NewsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared static notifier is replaced only while the fragment is being created, so that
        // init_ registers this fragment with this instance's notifier. The previous notifier is
        // put back at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Has to come after init_, which is where eventBus gets assigned.
        eventBus.register(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView; the cast to T is unchecked.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is used if there is one. Otherwise the news layout is
        // inflated without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these stops the old view hierarchy from being held after the view is destroyed.
        contentView_ = null;
        recyclerView = null;
        loading = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = NoeApp_.getInstance();
        client = ApiClient_.getInstance_(getActivity());
        eventBus = EventBus.getDefault();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged for this fragment, which binds the views and then runs start().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks that id. The icon listeners are set only if
        // the icon is found, but start() needs recyclerView and loading to be present.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.news_recycler));
        loading = ((ProgressBar) hasViews.internalFindViewById(R.id.news_loading));
        View view_facebook = hasViews.internalFindViewById(R.id.icon_facebook);
        View view_twitter = hasViews.internalFindViewById(R.id.icon_twitter);
        View view_instagram = hasViews.internalFindViewById(R.id.icon_instagram);
        View view_noe = hasViews.internalFindViewById(R.id.icon_noe);
        if (view_facebook!= null) {
            view_facebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsFragment_.this.facebookClicked();
                }

            }
            );
        }
        if (view_twitter!= null) {
            view_twitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsFragment_.this.twitterClicked();
                }

            }
            );
        }
        if (view_instagram!= null) {
            view_instagram.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsFragment_.this.instagramClicked();
                }

            }
            );
        }
        if (view_noe!= null) {
            view_noe.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewsFragment_.this.noeClicked();
                }

            }
            );
        }
        // Runs last, once every view field has been bound.
        start();
    }

    @Override
    public void onDestroy() {
        // Undoes the bus registration made in onCreate.
        eventBus.unregister(this);
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NewsFragment>
    {


        @Override
        public NewsFragment build() {
            // Builds this subclass so that the injection and binding above take effect, and passes
            // along any arguments collected by the builder.
            NewsFragment_ fragment_ = new NewsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
