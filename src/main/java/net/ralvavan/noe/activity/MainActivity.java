/*
 * Hosts every screen of the app. start() sets up a custom action bar, the drawer toggle and a
 * drawer list of the titled screens followed by the archive types, then shows a screen unless one
 * was restored. A drawer position below the number of titles maps to a fixed fragment, and any
 * higher position becomes a video list whose archive id is the position minus that number. The
 * static actualFragment keeps the shown index, so a restored screen can get its title back. A
 * serial subscription runs as a chain: a download request queues a detail job, and that job's
 * success or failure event either finishes the subscription or shows a toast.
 */
package net.ralvavan.noe.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ralvavan.noe.NoeApp;
import net.ralvavan.noe.R;
import net.ralvavan.noe.eventbus.network.shows.GetShowDetailFailedEvent;
import net.ralvavan.noe.eventbus.network.shows.GetShowDetailSuccessEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.DownloadShowDetailEvent;
import net.ralvavan.noe.fragment.AboutFragment_;
import net.ralvavan.noe.fragment.ArchiveFragment_;
import net.ralvavan.noe.fragment.NewsFragment_;
import net.ralvavan.noe.fragment.ScheduleFragment_;
import net.ralvavan.noe.fragment.StreamFragment_;
import net.ralvavan.noe.fragment.SubscriptionsFragment_;
import net.ralvavan.noe.fragment.SupportFragment_;
import net.ralvavan.noe.fragment.VideoRecyclerFragment_;
import net.ralvavan.noe.job.video.GetShowDetailJob_;
import net.ralvavan.noe.settings.CastPreference;
import net.ralvavan.noe.utils.SubscriptionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the screens in content_frame; the drawer lists titles_array and then the archive types.
 * Also completes serial subscriptions, which need the serial's detail from the server.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Navigation index of the shown screen: 0-6 index titles_array, 7 is any archive type list
     * (PlayerFragment shows no title for it).
     */
    public static int actualFragment = 0;
    /**
     * One past the last titled index, so an archive list never shares a value with a titled
     * screen.
     */
    public static final int ARCHIVE_TYPE_FRAGMENT = 7;

    /**
     * These four are set by the generated subclass before start() runs: app and eventBus in init_,
     * the two views in onViewChanged.
     */
    DrawerLayout mDrawerLayout;
    ListView mDrawerList;
    NoeApp app;
    EventBus eventBus;

    /**
     * Created in start(), which runs during setContentView inside onCreate, so it exists by the
     * time onPostCreate and onConfigurationChanged use it.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Called by the generated subclass once activity_main is set.
     */
    void start() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        // The title is drawn in this custom view's action_bar_title, which setActionBarTitle
        // fills; that is why the built-in title is switched off above.
        actionBar.setCustomView(R.layout.action_bar);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // The titles are copied into an ArrayList because Arrays.asList returns a fixed-size list
        // that would reject the addAll below.
        List<String> entries = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.titles_array)));
        // Drawer positions 0 up to the title count minus one are the titled screens, and each
        // later position is one archive type.
        entries.addAll(Arrays.asList(getResources().getStringArray(R.array.archive_types_array)));
        mDrawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, entries));
        mDrawerList.setOnItemClickListener((parent, view, position, id) -> selectItem(position));

        // After a restart the fragment manager has brought back the shown screen.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            selectItem(0);
        } else {
            // The restored fragment survives, but the custom title view is new, so the title is
            // set again from the static index. An archive list gets an empty title because its
            // type name is not kept.
            setActionBarTitle(actualFragment == ARCHIVE_TYPE_FRAGMENT ? "" : getResources().getStringArray(R.array.titles_array)[actualFragment]);
        }
    }

    /**
     * Shows the screen of a drawer entry as the only screen, with its title.
     */
    private void selectItem(int position) {
        String[] titles = getResources().getStringArray(R.array.titles_array);
        Fragment fragment;
        String title;
        // With the 7 titles of titles_array, positions 0 to 6 take this branch.
        if (position < titles.length) {
            fragment = createFragment(position);
            actualFragment = position;
            title = titles[position];
        } else {
            // For example, position 8 with 7 titles gives archiveId 1, which serves both as the
            // fragment argument and as the index of its drawer name.
            int archiveId = position - titles.length;
            fragment = VideoRecyclerFragment_.builder().arg("archiveId", archiveId).build();
            actualFragment = ARCHIVE_TYPE_FRAGMENT;
            title = getResources().getStringArray(R.array.archive_types_array)[archiveId];
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Drops every entry that replaceFragment pushed, so Back does not lead into screens opened
        // from the previous drawer choice.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The transaction is not added to the back stack, so the drawer choice becomes the new
        // root.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        setActionBarTitle(title);
        // Highlights the chosen row; the activated list item layout draws the checked state.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    /**
     * Position 0, and any position without its own case, falls to the news screen.
     */
    private Fragment createFragment(int position) {
        switch (position) {
            case 1:
                return StreamFragment_.builder().build();
            case 2:
                return ScheduleFragment_.builder().build();
            case 3:
                return ArchiveFragment_.builder().build();
            case 4:
                return SubscriptionsFragment_.builder().build();
            case 5:
                // No arguments: SupportFragment then shows the last kept text.
                return new SupportFragment_();
            case 6:
                return AboutFragment_.builder().build();
            default:
                return NewsFragment_.builder().build();
        }
    }

    private void setActionBarTitle(String title) {
        TextView textView = getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        textView.setText(title);
    }

    /**
     * Shows the fragment in content_frame; Back returns to the previous one.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * True when Google Play services are usable, so casting can be offered.
     */
    public boolean getServicesAvailability() {
        // Any other result, such as Play services missing or out of date, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Aligns the drawer indicator with the open state that the drawer layout restored after
        // onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        if (getServicesAvailability()) {
            // Setting up the route button needs Play services, so without them the menu item is
            // hidden instead.
            CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
        } else {
            menu.findItem(R.id.media_route_menu_item).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button taps that open and close the drawer, so it is asked
        // first.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, CastPreference.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A whole serial was chosen in the subscription dialog: its detail is fetched first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DownloadShowDetailEvent event) {
        // The whole DownloadShowDetailEvent travels with the job, so the success event can hand
        // back its subscription, lead time and clicked item.
        app.getJobManager().addJobInBackground(GetShowDetailJob_.getInstance_(this)
                .withShowId(event.videoItem.getSerialId())
                .withEvent(event)
                .withTimeSooner(event.timeSooner));
    }

    /**
     * Subscribes the serial's detail item with the chosen lead time; the clicked item gets the
     * serial mark too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetShowDetailSuccessEvent event) {
        SubscriptionUtils.subscribeSerial(this, event.video, event.event.subscription, event.event.timeSooner, event.event.videoItem);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetShowDetailFailedEvent event) {
        Toast.makeText(this, "Nepovedlo se přihlásit odběr seriálu", Toast.LENGTH_LONG).show();
    }
}
