/*
 * Exercises the live-stream screen of the app that the shared test base starts: reaching it as
 * navigation entry 1, the loader giving way to the server's programme, playback and switching
 * quality, opening a programme row's player and coming back, the cast media info and live track
 * lookup of MediaInfoBuilder, and the failure path when the content server is down. Each test
 * starts the app itself. The one test that stops the server starts it again on the same port in a
 * finally block, so later tests find it running.
 */
package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;
import com.google.android.gms.cast.MediaInfo;

import net.ralvavan.noe.fragment.PlayerFragment_;
import net.ralvavan.noe.fragment.StreamFragment_;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.MediaInfoBuilder;
import net.ralvavan.noe.view.player.MyPlayerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StreamTest extends AppTestBase {

    /**
     * Starts the app, goes to navigation entry 1 and checks that the stream fragment is on screen
     * before handing back its programme list, so callers can rely on that screen being current.
     */
    private RecyclerView openStream() {
        startApp();
        navigate(1);
        assertTrue(currentFragment() instanceof StreamFragment_);
        return activity.findViewById(R.id.stream_recycler);
    }

    /** The stream's playlist address the player has loaded. */
    private static String playing(MyPlayerView view) {
        // Reads the URI of the player's current media item so tests can compare the exact playlist
        // address; there is only a media item after play was pressed.
        return view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void streamShowsTheLoadingViewThenTheServersProgramme() {
        startApp();
        // The loader's state right after start(), before the job's answer can reach the main thread.
        int[] loader = {-1};
        // Registered before navigate so that it fires when the stream fragment's view is created,
        // which is before the programme's answer can hide the loader; false limits it to this
        // manager's fragments and leaves nested ones out.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                loader[0] = v.findViewById(R.id.stream_loader).getVisibility();
            }
        }, false);
        navigate(1);
        // VISIBLE here shows that the loader was up when the view was created; the GONE check
        // below shows it is hidden once rows have arrived.
        assertEquals(View.VISIBLE, loader[0]);
        RecyclerView list = activity.findViewById(R.id.stream_recycler);
        View first = row(list, 0, 5);
        // The test server's live programme holds five items, the same count handed to row above.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.stream_loader).getVisibility());
        assertNotNull(((TextView) first.findViewById(R.id.item_show_title)).getText());
    }

    @Test
    public void playLoadsTheStreamAndTheQualityChoiceSwitchesIt() {
        RecyclerView list = openStream();
        row(list, 0, 5);
        // Play hides the overlay and loads the 720 playlist from the server, which is the default
        // quality.
        activity.findViewById(R.id.stream_play_circle).performClick();
        MyPlayerView view = activity.findViewById(R.id.stream_videoView1);
        assertEquals(View.GONE, activity.findViewById(R.id.stream_video_overlay).getVisibility());
        assertEquals(server.baseUrl() + "hls/live-720/playlist.m3u8", playing(view));
        // The duration is known once the playlist is read from the server.
        waitUntil("stream playlist loaded", () -> view.getPlayer().getDuration() > 0);

        // The quality button opens a dialog with two entries, 360p at position 1; picking it swaps
        // the current media item for the 360 playlist.
        view.findViewById(R.id.player_quality).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, dialog.getListView().getCount());
        assertEquals("360p", dialog.getListView().getItemAtPosition(1));
        shadowOf(dialog).clickOnItem(1);
        assertEquals(server.baseUrl() + "hls/live-360/playlist.m3u8", playing(view));
        // The dialog opens again on the quality now playing.
        view.findViewById(R.id.player_quality).performClick();
        // A checked position of 1 shows that the dialog marks the quality now playing rather than
        // always the first entry.
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    /** A row without a playlist (most of the programme) opens its player too; Back brings the programme again. */
    @Test
    public void programmeRowOpensItsPlayer() {
        RecyclerView list = openStream();
        row(list, 0, 5);
        RendererRecyclerViewAdapter adapter = (RendererRecyclerViewAdapter) list.getAdapter();
        // Looks from the top for the first row whose item has no playlist; the loop has no upper
        // bound, so it depends on the programme holding such a row.
        int position = 0;
        while (((VideoItem) adapter.getItem(position)).getVideoPlaylist() != null) {
            position++;
        }
        row(list, position, 5).performClick();
        // The player fragment and its description list appear asynchronously, so each one is
        // polled rather than asserted at once.
        waitUntil("player", () -> currentFragment() instanceof PlayerFragment_);
        waitUntil("description card", () -> activity.findViewById(R.id.player_recycler) != null);

        // Back pops the player, and the stream list must fill its first row again.
        activity.onBackPressed();
        waitUntil("stream again", () -> currentFragment() instanceof StreamFragment_);
        row(activity.findViewById(R.id.stream_recycler), 0, 5);
    }

    /** The live stream goes to a cast receiver as live; its track lookup answers on the main thread, also without tracks. */
    @Test
    public void liveStreamIsLiveAndItsTrackLookupAlwaysAnswersOnTheMainThread() throws Exception {
        // A playlist address on the server gives a cast media info whose stream type is live.
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, MediaInfoBuilder.buildMediaInfo(server.baseUrl() + "hls/live-720/playlist.m3u8").getStreamType());
        // A thread-safe list, because the callbacks add to it from wherever they run while
        // waitUntil reads its size.
        List<Thread> answers = new CopyOnWriteArrayList<>();
        // a playlist that cannot be read, and an empty one (no chunk list, so no feed line)
        File empty = File.createTempFile("playlist", ".m3u8");
        empty.deleteOnExit();
        // Port 1 on localhost refuses the connection, so the first lookup fails to read; the temp
        // file's file URI gives an empty playlist with no feed line. Both must still call back.
        for (String url : new String[]{"http://127.0.0.1:1/", empty.toURI().toString()}) {
            MediaInfoBuilder.getLiveStreamTracks(url, tracks -> answers.add(Thread.currentThread()));
        }
        waitUntil("both answers", () -> answers.size() == 2);
        // Both recorded threads must be the main looper's thread; a callback made on a worker
        // thread would fail here.
        assertEquals(List.of(Looper.getMainLooper().getThread(), Looper.getMainLooper().getThread()), answers);
    }

    @Test
    public void recycledRowWithoutThumbnailLosesThePictureAndGivesTheTitleItsPlaceBack() {
        // Row 0 of the live programme, checked on its title view.
        assertRowRecycledWithoutThumbnail(openStream(), 0, R.id.item_show_title);
    }

    @Test
    public void stoppedServerGivesTheEmptyViewAndTheToast() {
        // With the server stopped before the screen opens, the programme request fails.
        server.stop();
        try {
            openStream();
            waitUntil("failure toast", () -> "Nepovedlo se načíst živé vysílání".equals(ShadowToast.getTextOfLatestToast()));
            // On failure the empty view shows, the loader is hidden and the list holds no items.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.stream_empty_view).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.stream_loader).getVisibility());
            assertEquals(0, ((RecyclerView) activity.findViewById(R.id.stream_recycler)).getAdapter().getItemCount());
        } finally {
            // The restart sits in finally, so the field points at a running server on the same
            // port even when an assertion above failed.
            server = contentserver.ContentServer.start(port());
        }
    }
}
