/*
 * Exercises the news list on the first screen against the content server. It covers the five rows
 * and their renderer view types, clicks on the banner and on a video row, results posted from a
 * background thread, recycled rows without thumbnails, and an unreachable server.
 * postFromAnotherThread joins its thread and then drains the main looper, so work the bus handed
 * to the main thread has run before anything is asserted. Tests that stop the server restart it on
 * the same port in finally.
 */
package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;

import net.ralvavan.noe.eventbus.network.news.GetNewsFailedEvent;
import net.ralvavan.noe.eventbus.network.news.GetNewsSuccessEvent;
import net.ralvavan.noe.fragment.NewsFragment_;
import net.ralvavan.noe.fragment.PlayerFragment_;
import net.ralvavan.noe.fragment.SupportFragment_;
import net.ralvavan.noe.model.entity.video.VideoItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class NewsTest extends AppTestBase {

    @Test
    public void startShowsTheServersNewsWithEachRenderer() {
        startApp();
        assertTrue(currentFragment() instanceof NewsFragment_);
        RecyclerView list = activity.findViewById(R.id.news_recycler);
        row(list, 0, 5);
        assertEquals(5, list.getAdapter().getItemCount());
        // ban, bigdetail, detail, detail, actual: the renderers' types 0, 1, 2, 2, 3
        int[] types = {0, 1, 2, 2, 3};
        // Checked position by position: the expected types follow the order of the entries in the
        // server's news, so both must change together.
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(i));
        }
    }

    @Test
    public void bannerOpensTheSupportText() {
        startApp();
        RecyclerView list = activity.findViewById(R.id.news_recycler);
        // Row 0 is the banner (type 0 above); clicking it must open the support fragment with the
        // same thanks text that InfoScreensTest expects once the banner has only been shown.
        row(list, 0, 5).performClick();
        waitUntil("support page", () -> currentFragment() instanceof SupportFragment_);
        TextView text = activity.findViewById(R.id.support_text);
        assertTrue(text.getText().toString().startsWith("Děkujeme, že nás podporujete."));
    }

    @Test
    public void videoRowOpensItsPlayer() {
        startApp();
        RecyclerView list = activity.findViewById(R.id.news_recycler);
        row(list, 1, 5).performClick();
        waitUntil("player", () -> currentFragment() instanceof PlayerFragment_);
        // The player's card list is awaited separately, since the fragment can be current before
        // its list is inflated.
        waitUntil("description card", () -> activity.findViewById(R.id.player_recycler) != null);
    }

    /** A job posts from its own thread when it is cancelled: the screen still shows the failure and the news. */
    @Test
    public void resultsPostedFromTheJobsThreadReachTheScreen() throws InterruptedException {
        startApp();
        EventBus.getDefault().register(this);
        RecyclerView list = activity.findViewById(R.id.news_recycler);
        row(list, 0, 5);
        // A failure event posted off the main thread must still produce the failure toast on
        // screen.
        postFromAnotherThread(new GetNewsFailedEvent());
        waitUntil("failure toast", () -> "Nepovedlo se načíst novinky".equals(ShadowToast.getTextOfLatestToast()));
        // Copies the video at position 1 into a one-element mutable list; a success with that list
        // must take the adapter from five rows to one, which shows the items were replaced rather
        // than appended.
        List<VideoItem> first = new ArrayList<>(List.of((VideoItem) ((RendererRecyclerViewAdapter) list.getAdapter()).getItem(1)));
        postFromAnotherThread(new GetNewsSuccessEvent(first));
        assertEquals(1, list.getAdapter().getItemCount());
        // The base class's handlerErrors must also stay empty across both posts.
        assertEquals(List.of(), handlerErrors);
    }

    private static void postFromAnotherThread(Object event) throws InterruptedException {
        // post runs on the new thread; join makes sure it has finished before the looper is idled,
        // otherwise the idle could run first and the screen would not yet show the event.
        Thread thread = new Thread(() -> EventBus.getDefault().post(event));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recycledRowsWithoutThumbnailLoseThePictureAndGiveTheTitleItsPlaceBack() {
        startApp();
        RecyclerView list = activity.findViewById(R.id.news_recycler);
        // Checked for the bigdetail row and for a detail row, each with the title view id of its
        // own layout.
        assertRowRecycledWithoutThumbnail(list, 1, R.id.item_bigdetail_title);
        assertRowRecycledWithoutThumbnail(list, 2, R.id.item_show_title);
    }

    @Test
    public void unreachableServerLeavesTheListEmptyWithAToast() {
        // Stopped before startApp so the very first news load fails; the list must then hold zero
        // items, and the failure toast must appear.
        server.stop();
        try {
            startApp();
            waitUntil("failure toast", () -> "Nepovedlo se načíst novinky".equals(ShadowToast.getTextOfLatestToast()));
            RecyclerView list = activity.findViewById(R.id.news_recycler);
            assertEquals(0, list.getAdapter().getItemCount());
        } finally {
            server = contentserver.ContentServer.start(port());
        }
    }
}
