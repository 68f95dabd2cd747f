package net.ralvavan.noe.fragment;

import android.content.pm.ActivityInfo;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import net.ralvavan.noe.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The subscriptions screen: two tabs, the upcoming subscribed shows and the subscribed serials.
 */
@EFragment(R.layout.fragment_subscriptions)
public class SubscriptionsFragment extends Fragment {

    @ViewById(R.id.tabs)
    TabLayout tabLayout;
    @ViewById(R.id.viewpager)
    ViewPager viewPager;

    @AfterViews
    void start() {
        // Portrait is kept on the activity after this screen is left.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The pages are child fragments, so they live and die with this fragment.
        viewPager.setAdapter(new SubscriptionsPagerAdapter(getChildFragmentManager()));
        // setupWithViewPager makes the tabs from getPageTitle, so the adapter must be set first.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Page 0 lists the upcoming shows, page 1 the serials. Only the shown page is resumed, so a
     * page reloads its list from the database each time its tab is chosen.
     */
    private class SubscriptionsPagerAdapter extends FragmentPagerAdapter {

        SubscriptionsPagerAdapter(FragmentManager fm) {
            // With two pages and the ViewPager's default offscreen limit of one, both pages are
            // created at once, but only the shown one is resumed.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the serials page; getCount keeps positions to 0 and
            // 1.
            if (position == 0) {
                return new UpcomingVideosFragment_();
            }
            return new SubscribedShowsFragment_();
        }

        @Override
        public int getCount() {
            // This must match the pages of getItem and getPageTitle.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.subscriptions_upcoming : R.string.subscriptions_serials);
        }
    }
}
