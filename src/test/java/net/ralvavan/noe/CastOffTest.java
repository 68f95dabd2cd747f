/*
 * Runs the app where Google Play services are unavailable and checks that the cast features stay
 * hidden or inert while the rest of the app works. The options menu hides the route button, and a
 * video plays in the local player with no popup, dialog or new activity. The queue screen, with no
 * session, shows its empty view. The last test reads the cast options provider's class name from
 * the manifest metadata, creates it reflectively, and checks that its options name the default
 * receiver and a controller activity the package declares.
 */
package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Menu;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.exoplayer2.ui.PlayerView;

import net.ralvavan.noe.fragment.PlayerFragment_;
import net.ralvavan.noe.queue.ui.QueueListViewActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Without Google Play services (as here) the app runs with cast off; the cast parts are still joined.
 */
public class CastOffTest extends AppTestBase {

    @Test
    public void appStartsWithoutTheCastButton() {
        startApp();
        // Confirms the activity saw services as unavailable before the menu is checked; the route
        // item must then be hidden while settings stays visible, which shows the menu itself was
        // built.
        assertFalse(activity.getServicesAvailability());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.media_route_menu_item).isVisible());
        assertTrue(menu.findItem(R.id.action_settings).isVisible());
    }

    @Test
    public void playerPlaysLocallyWithoutTheQueuePopup() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is set before start so the play tap goes straight to playback; without it the tap
        // raises the mobile data dialog (see PlayerTest), and the dialog assertion below would
        // fail.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        startApp();
        RecyclerView list = activity.findViewById(R.id.news_recycler);
        row(list, 1, 5).performClick();
        // Waits for both the fragment and its play button, because the fragment can be current
        // before its view holds the button.
        waitUntil("player", () -> currentFragment() instanceof PlayerFragment_ && activity.findViewById(R.id.play_circle) != null);
        activity.findViewById(R.id.play_circle).performClick();
        PlayerView video = activity.findViewById(R.id.videoView1);
        waitUntil("local playback", () -> video.getPlayer() != null && video.getPlayer().getPlayWhenReady());
        // With cast off nothing may take over the play tap: no popup menu, no dialog and no
        // started activity.
        assertNull(ShadowPopupMenu.getLatestPopupMenu());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void queueScreenWithoutASessionShowsItsEmptyView() {
        // Built on its own without starting the app, so no cast session exists; the adapter must
        // still exist and report zero items.
        QueueListViewActivity_ queue = Robolectric.buildActivity(QueueListViewActivity_.class).setup().get();
        ListView list = queue.findViewById(R.id.queue_list);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(queue.findViewById(R.id.queue_empty), list.getEmptyView());
    }

    @Test
    public void manifestsOptionsProviderNamesADeclaredExpandedController() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String provider = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString(CastContext.OPTIONS_PROVIDER_CLASS_NAME_KEY);
        // Fails with an exception if the manifest lacks the metadata key, or if the named class is
        // missing or is not an OptionsProvider.
        CastOptions options = ((OptionsProvider) Class.forName(provider).newInstance()).getCastOptions(app);
        assertEquals(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID, options.getReceiverApplicationId());
        String controller = options.getCastMediaOptions().getExpandedControllerActivityClassName();
        // getActivityInfo throws NameNotFoundException if the controller class is not declared in
        // the manifest, and the throws clause turns that into a test failure; no assertion is
        // needed.
        app.getPackageManager().getActivityInfo(new ComponentName(app, controller), 0);
    }
}
