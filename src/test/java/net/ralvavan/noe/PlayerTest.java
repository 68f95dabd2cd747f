/*
 * Opens the player fragment from news and archive rows and checks its description card, the show's
 * next broadcasts and the paging of the group list. It also covers starting playback with the
 * mobile data prompt or without it on Wi-Fi, pause and resume, autoplay from a position, switching
 * quality, orientation layout, and content-server failures. openFromNews and player(count) are the
 * shared way in: the first clicks the top video row, and the second waits for the fragment, for
 * its list and for loading to end. startPlayback taps play, accepts the mobile data dialog and
 * waits until the player holds a manifest from the server. onEvent records the size of each group
 * page into groupPages, but only while a test has registered the instance on the default bus.
 */
package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.exoplayer2.ui.PlayerView;

import net.ralvavan.noe.eventbus.network.shows.GetShowsByGroupIdSuccessEvent;
import net.ralvavan.noe.eventbus.network.subscriptions.SubscriptionChangedEvent;
import net.ralvavan.noe.fragment.PlayerFragment_;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PlayerTest extends AppTestBase {

    /**
     * One entry per group page answer, holding that page's video count; summed, the entries give
     * the group's total across pages.
     */
    private final List<Integer> groupPages = new ArrayList<>();

    @Subscribe
    public void onEvent(GetShowsByGroupIdSuccessEvent event) {
        // Stores the page size, not the videos, so a first page of four and an empty next page
        // record 4 and 0.
        groupPages.add(event.videos.size());
    }

    /** Starts the app and opens the player of the news' first video. */
    private RecyclerView openFromNews() {
        startApp();
        // the top video row: further rows may lie below the screen and be recycled before their tracks arrive
        row(activity.findViewById(R.id.news_recycler), 1, 5).performClick();
        // At least two rows: the description card and one row after it.
        return player(2);
    }

    /** Waits for the player and for its list to show at least count rows once the loads have ended. */
    private RecyclerView player(int count) {
        waitUntil("player", () -> currentFragment() instanceof PlayerFragment_);
        RecyclerView list = activity.findViewById(R.id.player_recycler);
        row(list, 0, count);
        // the rows are laid out again once the loads end, so that a row click finds its position
        waitUntil("related videos", () -> activity.findViewById(R.id.player_loading).getVisibility() == View.GONE);
        row(list, 0, count);
        return list;
    }

    private Player startPlayback() {
        activity.findViewById(R.id.play_circle).performClick();
        // Robolectric's network is not Wi-Fi unless a test sets it, so the tap raises the mobile
        // data prompt; if no dialog came, the test fails at shadowOf(prompt).
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mobilní data", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Read after the prompt is accepted; the manifest wait then shows the player actually
        // loaded the server's HLS playlist, not merely that it was created.
        Player player = ((PlayerView) activity.findViewById(R.id.videoView1)).getPlayer();
        waitUntil("the server's playlist", () -> player.getCurrentManifest() != null);
        return player;
    }

    @Test
    public void newsVideoShowsItsCardAndTheShowsNextBroadcasts() {
        RecyclerView list = openFromNews();
        View card = list.getChildAt(0);
        // These strings are the content server's data for the first news video, so changes there
        // must be mirrored here.
        assertEquals("Rodina a my: Rodinný výlet", text(card, R.id.item_description_title));
        assertEquals("Marie Dvořáková", text(card, R.id.item_description_author));
        assertEquals("Jak naplánovat výlet, který bude bavit malé i velké.", text(card, R.id.item_description_description));
        assertEquals(View.GONE, card.findViewById(R.id.item_description_no_online).getVisibility());
        // getCreatedFromResId names the drawable resource the icon was built from;
        // ic_no_notification marks a show the user does not follow.
        assertEquals(R.drawable.ic_no_notification, shadowOf(((ImageView) card.findViewById(R.id.item_show_subscription))
                .getDrawable()).getCreatedFromResId());
        // the show's upcoming broadcasts (nextshows) today and tomorrow
        assertTrue(list.getAdapter().getItemCount() >= 3);
        // Row 1 is the first broadcast after the card and carries the show's own name.
        assertEquals("Rodina a my", text(row(list, 1, 3), R.id.item_show_title));
    }

    @Test
    public void archiveVideoListsItsGroupPagedAndARowOpensItsOwnPlayer() {
        // Registered so that onEvent counts group pages; the unregister in finally removes the
        // instance from the default bus for later tests, even after a failed assertion.
        EventBus.getDefault().register(this);
        try {
            startApp();
            row(activity.findViewById(R.id.news_recycler), 0, 5);
            navigate(3);
            RecyclerView archive = activity.findViewById(R.id.archive_recycler);
            row(archive, 2, 10);
            row(archive, 2, 12);
            // The row is clicked only after the archive's loading view is gone, so position 2 is
            // taken from the list's settled content.
            waitUntil("archive pages", () -> activity.findViewById(R.id.archive_loading).getVisibility() == View.GONE);
            row(archive, 2, 5).performClick();
            RecyclerView list = player(2);
            assertEquals("Krajem domova: Jeseníky", text(list.getChildAt(0), R.id.item_description_title));
            // the group's four videos on the first page; reaching the end asks for the next (empty) one
            waitUntil("the next page", () -> groupPages.size() > 1
                    && activity.findViewById(R.id.player_loading).getVisibility() == View.GONE);
            // Four videos on the first page plus zero on the requested next page; a page delivered
            // twice would raise the sum above 4.
            assertEquals(4, groupPages.stream().mapToInt(Integer::intValue).sum());
            row(list, 0, 7);
            List<String> episodes = new ArrayList<>();
            // Position of the Krkonoše episode; it stays -1 until a matching title is found.
            int krkonose = -1;
            // Starts at 1 to skip the description card; only titles with the group's prefix are
            // collected, so other broadcast rows in the list are ignored.
            for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
                String title = text(row(list, i, 7), R.id.item_show_title);
                if (title.startsWith("Krajem domova:")) {
                    episodes.add(title);
                    krkonose = title.endsWith("Krkonoše") ? i : krkonose;
                }
            }
            // each listed once, newest first
            assertEquals(List.of("Krajem domova: Jeseníky", "Krajem domova: Krkonoše", "Krajem domova: Pálava",
                    "Krajem domova: Šumava"), episodes);
            // an episode without a stream opens at once, from the row's position at the click
            row(list, krkonose, 7).performClick();
            // The new list must be a different view from the old one, which shows a new fragment
            // replaced the first rather than the first being refilled.
            waitUntil("its own player", () -> activity.findViewById(R.id.player_recycler) != null
                    && activity.findViewById(R.id.player_recycler) != list);
            View card = player(2).getChildAt(0);
            assertEquals("Krajem domova: Krkonoše", text(card, R.id.item_description_title));
            assertEquals(View.VISIBLE, card.findViewById(R.id.item_description_no_online).getVisibility());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void playAsksAboutMobileDataThenLoadsTheServersStreamAndResumesAfterPause() {
        openFromNews();
        Player player = startPlayback();
        // Playback starts on the 360 track, the one the quality dialog later shows as checked.
        assertEquals(server.baseUrl() + "hls/1012/chunklist_360.m3u8", player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.videoView1).getVisibility());
        // Once playback starts the video view is shown and the cover art is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.coverArtView).getVisibility());
        // the screen's timer ticks each second (real time) and must not seek the playing video
        List<Integer> seeks = new ArrayList<>();
        player.addListener(new Player.Listener() {
            @Override
            public void onPositionDiscontinuity(Player.PositionInfo old, Player.PositionInfo now, int reason) {
                seeks.add(reason);
            }
        });
        // 2500 ms of real time covers two one-second ticks with some margin; the listener records
        // every position discontinuity, so the list must stay empty.
        long ticked = System.currentTimeMillis() + 2500;
        waitUntil("two ticks", () -> System.currentTimeMillis() > ticked);
        assertEquals(List.of(), seeks);

        // Pausing must clear playWhenReady but leave the player out of STATE_IDLE, so a pause does
        // not release it.
        controller.pause();
        assertFalse(player.getPlayWhenReady());
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE);
        controller.resume();
        // After resume the play button is back, so playback does not restart by itself, and the
        // next tap raises the prompt again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_circle).getVisibility());
        Player again = startPlayback();
        assertTrue(again.getPlayWhenReady());
        // the first tap's player is released; the second's when the screen is left
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        activity.onBackPressed();
        // Idling runs the fragment change caused by back, which is when the second player is
        // released.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Player.STATE_IDLE, again.getPlaybackState());
    }

    /** Opened to start at once from a position (no screen here asks for it yet), the player plays from there. */
    @Test
    public void autoplayStartsAtTheGivenPosition() {
        openFromNews();
        // Copies the current fragment's arguments so the new fragment opens the same video; only
        // the two autoplay keys are added, with a start at 12000 ms.
        Bundle args = new Bundle(currentFragment().getArguments());
        args.putBoolean("shouldStart", true);
        args.putInt("startPosition", 12000);
        PlayerFragment_ autoplay = new PlayerFragment_();
        autoplay.setArguments(args);
        activity.replaceFragment(autoplay);
        // Idling lets the replacement fragment create its view and player before the player is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Player player = ((PlayerView) activity.findViewById(R.id.videoView1)).getPlayer();
        assertTrue(player.getPlayWhenReady());
        assertEquals(12000, player.getCurrentPosition());
    }

    /** A subscription change while the list is scrolled past the description card keeps the one card. */
    @Test
    public void subscriptionChangeWithTheListScrolledKeepsOneCard() {
        RecyclerView list = openFromNews();
        int count = list.getAdapter().getItemCount();
        // Forces a 720×150 px size so only a small part of the list is on screen; scrolling by
        // 5000 px then moves the card at position 0 off screen, which the next line checks through
        // the first child's adapter position.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 150);
        list.scrollBy(0, 5000);
        assertTrue(list.getChildAdapterPosition(list.getChildAt(0)) > 0);
        EventBus.getDefault().post(new SubscriptionChangedEvent(true, "none"));
        shadowOf(Looper.getMainLooper()).idle();
        // The subscription change must redraw the card in place: the item count stays the same,
        // with no second card added.
        assertEquals(count, list.getAdapter().getItemCount());
    }

    @Test
    public void onWifiTheCoverPlaysWithoutAPrompt() {
        openFromNews();
        // Wi-Fi is set after opening but before the cover tap, so the tap skips the prompt.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        activity.findViewById(R.id.coverArtView).performClick();
        Player player = ((PlayerView) activity.findViewById(R.id.videoView1)).getPlayer();
        // assertSame shows that no new dialog appeared: the latest dialog is the same object,
        // possibly null, as before the tap.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(player.getPlayWhenReady());
        waitUntil("the server's playlist", () -> player.getCurrentManifest() != null);
        assertEquals(server.baseUrl() + "hls/1012/chunklist_360.m3u8", player.getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void qualityButtonListsTheTracksAndSwitchesAtTheSamePosition() {
        openFromNews();
        Player player = startPlayback();
        // Seeks to 12 s before opening the quality dialog; after the switch the position must
        // still be 12000 and playback must continue.
        player.seekTo(12000);
        activity.findViewById(R.id.player_quality).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup rows = dialog.findViewById(R.id.root);
        // a divider, then the tracks from the highest; the first (current) track is checked
        CheckedTextView high = (CheckedTextView) rows.getChildAt(1);
        CheckedTextView low = (CheckedTextView) rows.getChildAt(2);
        assertEquals("720", high.getText().toString());
        assertEquals("360", low.getText().toString());
        // The low track is checked, matching the 360 URI that playback started with.
        assertTrue(low.isChecked());
        high.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the switch chosen with the positive button run on the main looper before the
        // new URI is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.baseUrl() + "hls/1012/chunklist_720.m3u8", player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(12000, player.getCurrentPosition());
        assertTrue(player.getPlayWhenReady());
    }

    @Test
    public void landscapeIsFullScreenAndPortraitIs16To9() {
        openFromNews();
        View video = activity.findViewById(R.id.videoView1);
        RuntimeEnvironment.setQualifiers("+land");
        // setQualifiers only changes the resources; configurationChange delivers the new
        // configuration to the activity, and without it the layout would not react.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertFalse(activity.getSupportActionBar().isShowing());
        android.util.DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertEquals(display.widthPixels, video.getLayoutParams().width);
        assertEquals(display.heightPixels, video.getLayoutParams().height);
        // Proves landscape really applied, so the size checks above are not comparing a portrait
        // size.
        assertTrue(display.widthPixels > display.heightPixels);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // the action bar slides back in
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(activity.getSupportActionBar().isShowing());
        // Portrait height is width × 72 / 128, that is 9/16 with integer division; for example, a
        // width of 720 gives 720 × 72 / 128 = 405.
        assertEquals(video.getLayoutParams().width * 72 / 128, video.getLayoutParams().height);
    }

    /** A video whose playlist cannot be read opens its player without tracks, as a video/mp4 item. */
    @Test
    public void videoWhosePlaylistCannotBeReadStillOpensItsPlayer() {
        startApp();
        // The row is fetched while the server is up and the server is stopped before the click, so
        // the news is shown but reading the playlist fails; the media must still arrive with the
        // video/mp4 content type.
        View row = row(activity.findViewById(R.id.news_recycler), 1, 5);
        server.stop();
        try {
            row.performClick();
            waitUntil("player", () -> currentFragment() instanceof PlayerFragment_);
            MediaInfo media = currentFragment().getArguments().getParcelable("media");
            assertEquals("video/mp4", media.getContentType());
        } finally {
            server = contentserver.ContentServer.start(port());
        }
    }

    @Test
    public void videoWithoutStreamHasNoPlayButtonAndShowsFailToast() {
        startApp();
        // Row 3 is fetched while the server is up; after the stop, clicking it must open a player
        // holding only the card, with the no-online notice shown, no play button, unclickable
        // cover art and the shows failure toast.
        row(activity.findViewById(R.id.news_recycler), 3, 5);
        server.stop();
        try {
            row(activity.findViewById(R.id.news_recycler), 3, 5).performClick();
            View card = player(1).getChildAt(0);
            assertEquals("Krajem domova: Krkonoše", text(card, R.id.item_description_title));
            assertEquals(View.VISIBLE, card.findViewById(R.id.item_description_no_online).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.play_circle).getVisibility());
            assertFalse(activity.findViewById(R.id.coverArtView).isClickable());
            waitUntil("failure toast", () -> "Nepovedlo se načíst pořady".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = contentserver.ContentServer.start(port());
        }
    }
}
