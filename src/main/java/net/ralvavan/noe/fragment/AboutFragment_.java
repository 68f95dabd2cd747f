/*
 * Subclass of AboutFragment that inflates the about layout and binds its three clickable views to
 * the parent's handlers. During onCreate it installs its own view-change notifier, registers
 * itself on it, and then restores the previous notifier. onViewCreated later fires that notifier,
 * which calls onViewChanged to look up views in the held content view and attach listeners. The
 * builder returns this subclass, so the binding applies.
 */
package net.ralvavan.noe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.ralvavan.noe.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutFragment_ extends AboutFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the notifier in before init_ makes the registration inside init_ land on this
        // fragment's own notifier; restoring it afterwards leaves the previously installed
        // notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups at those times find
        // nothing.
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback used when the parent returns no view; attachToRoot is false because the
            // fragment manager adds the view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_about, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view reference lets the old view tree be collected while the fragment lives
        // on, and makes internalFindViewById return null.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only once the view exists, so the lookups there can find the
        // views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        View view_about_info = hasViews.internalFindViewById(R.id.about_info);
        View view_about_license = hasViews.internalFindViewById(R.id.about_license);
        View view_ralvavan = hasViews.internalFindViewById(R.id.about_ralvavan);
        // Each listener is attached only if the layout contains that id; a missing view is skipped
        // without error.
        if (view_about_info != null) {
            view_about_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.infoClicked();
                }
            });
        }
        if (view_about_license != null) {
            view_about_license.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.licenseClicked();
                }
            });
        }
        if (view_ralvavan != null) {
            view_ralvavan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AboutFragment_.this.ralvaVanClicked();
                }
            });
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, AboutFragment> {

        @Override
        public AboutFragment build() {
            // Builds this subclass rather than AboutFragment, since only the subclass binds the
            // views; arguments collected by the builder become the fragment's arguments.
            AboutFragment_ fragment_ = new AboutFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
