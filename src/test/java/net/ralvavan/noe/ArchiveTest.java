package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;
import com.google.gson.JsonParser;

import net.ralvavan.noe.eventbus.network.archive.GetVideosSuccessEvent;
import net.ralvavan.noe.fragment.ArchiveFragment_;
import net.ralvavan.noe.fragment.PlayerFragment_;
import net.ralvavan.noe.fragment.VideoRecyclerFragment;
import net.ralvavan.noe.fragment.VideoRecyclerFragment_;
import net.ralvavan.noe.job.search.GetSearchResultsJob_;
import net.ralvavan.noe.model.entity.video.VideoItem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The video archive from the main navigation: newest with paging, search, the video-only switch, and the lists by
 * type. The server pages by the count the app asks for (10): 12 newest videos, 11 shows.
 */
public class ArchiveTest extends AppTestBase {

    private static final String NEWEST = "Rodina a my: Rodinný výlet";
    private RecyclerView list;

    private void openArchive() {
        startApp();
        navigate(3);
        assertTrue(currentFragment() instanceof ArchiveFragment_);
        list = activity.findViewById(R.id.archive_recycler);
        waitFor("newest", 10, NEWEST);
    }

    /** Types the whole text into the search field and lets the pause pass. */
    private void type(String text) {
        ((EditText) view(R.id.archive_search)).setText(text);
        idle(500);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private List<VideoItem> shown() {
        List<VideoItem> items = new ArrayList<>();
        RendererRecyclerViewAdapter adapter = (RendererRecyclerViewAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            items.add((VideoItem) adapter.getItem(i));
        }
        return items;
    }

    private void waitFor(String what, int count, String first) {
        waitUntil(what, () -> shown().size() == count && shown().get(0).getTitle().equals(first));
    }

    /** Lets a frame lay the list out (at the screen's size), then scrolls it down. */
    private void scrollDown() {
        idle(100);
        list.scrollBy(0, 5000);
    }

    @Test
    public void archiveListsNewestAndLoadsTheNextPageOnScroll() {
        openArchive();
        scrollDown();
        waitUntil("second page", () -> shown().size() == 12);
        assertEquals("Abeceda víry: A jako Advent", shown().get(11).getTitle());
    }

    @Test
    public void searchFindsTheMatchingVideosAndKeepsThemWhenPagingEnds() {
        openArchive();
        type("abc");
        waitFor("search result", 1, "Krajem domova: Šumava");
        idle(100);
        // the short list asked for the next (empty) page at once: the result stays shown
        waitUntil("next page answered", () -> view(R.id.archive_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view(R.id.archive_no_results).getVisibility());
        assertEquals(1, shown().size());
    }

    @Test
    public void searchWithoutMatchShowsTheServersText() {
        openArchive();
        type("xyz");
        TextView noResults = (TextView) view(R.id.archive_no_results);
        waitUntil("no results", () -> noResults.getVisibility() == View.VISIBLE);
        assertEquals("Pro hledaný výraz nebylo nic nalezeno.", noResults.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void videoOnlySwitchRerunsTheSearchWithPlayableVideos() {
        openArchive();
        type("rodina");
        waitFor("found", 4, NEWEST);
        ((Switch) view(R.id.archive_video_only)).setChecked(true);
        waitFor("playable found", 3, NEWEST);
        shown().forEach(item -> assertTrue(item.getVideoPlaylist() != null && !item.getVideoPlaylist().isEmpty()));
    }

    @Test
    public void clearingTheSearchBringsTheNewestBackForTheSwitchToo() {
        openArchive();
        // cleared within the pause: the newest come back and no search is left to run over them
        ((EditText) view(R.id.archive_search)).setText("rodina");
        ((EditText) view(R.id.archive_search)).setText("");
        waitUntil("newest again", () -> view(R.id.archive_loading).getVisibility() == View.GONE);
        idle(500);
        assertEquals(View.GONE, view(R.id.archive_loading).getVisibility());
        type("rodina");
        waitFor("found", 4, NEWEST);
        type("");
        waitFor("newest again", 10, NEWEST);
        ((Switch) view(R.id.archive_video_only)).setChecked(true);
        waitFor("playable newest", 9, NEWEST);
    }

    @Test
    public void rowOpensItsPlayer() {
        openArchive();
        EventBus.getDefault().register(this);
        List<VideoItem> newest = shown();
        idle(100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil("player", () -> currentFragment() instanceof PlayerFragment_);
        // a list asked for before the tap (as by the switch) that comes while the player is shown is kept
        EventBus.getDefault().post(new GetVideosSuccessEvent(new ArrayList<>(newest.subList(0, 3)), 0));
        activity.onBackPressed();
        list = activity.findViewById(R.id.archive_recycler);
        assertEquals(3, shown().size());
        assertEquals(List.of(), handlerErrors);
    }

    @Test
    public void recycledRowWithoutThumbnailLosesThePictureAndGivesTheTitleItsPlaceBack() {
        openArchive();
        assertRowRecycledWithoutThumbnail(list, 0, R.id.item_show_title);
    }

    @Test
    public void eachArchiveTypeShowsItsOwnListAndAllShowsPage() {
        startApp();
        String[][] expected = {{"3", "Abeceda víry: D jako Důvěra"}, {"10", NEWEST}, {"5", "Rodina a my: Prarodiče"},
                {"10", "Abeceda víry"}};
        for (int position = 7; position <= 10; position++) {
            navigate(position);
            assertTrue(currentFragment() instanceof VideoRecyclerFragment_);
            list = activity.findViewById(R.id.recycler_recycler);
            String[] e = expected[position - 7];
            waitFor(e[1], Integer.parseInt(e[0]), e[1]);
        }
        scrollDown();
        waitUntil("second page of shows", () -> shown().size() == 11);
        assertEquals("Příběhy odvahy", shown().get(10).getTitle());
    }

    /** A page that comes while a row's player is shown is taken in; back on the list, it shows its first page once. */
    @Test
    public void allShowsComeBackFromThePlayerWithoutRepeatedRows() {
        startApp();
        EventBus.getDefault().register(this);
        navigate(10);
        list = activity.findViewById(R.id.recycler_recycler);
        waitFor("shows", 10, "Abeceda víry");
        List<VideoItem> firstPage = shown();
        idle(100);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil("player", () -> currentFragment() instanceof PlayerFragment_);
        EventBus.getDefault().post(new GetVideosSuccessEvent(firstPage, VideoRecyclerFragment.ARCHIVE_TYPE_ALL));
        activity.onBackPressed();
        list = activity.findViewById(R.id.recycler_recycler);
        waitUntil("first page again", () -> view(R.id.recycler_loading).getVisibility() == View.GONE);
        assertEquals(10, shown().size());
        assertEquals(List.of(), handlerErrors);
    }

    @Test
    public void searchStartsOnlyAfterThePauseAndAboveTwoCharacters() {
        openArchive();
        type("ab");
        assertEquals(View.GONE, view(R.id.archive_loading).getVisibility());
        ((EditText) view(R.id.archive_search)).setText("abc");
        idle(499);
        assertEquals(View.GONE, view(R.id.archive_loading).getVisibility());
        assertEquals(NEWEST, shown().get(0).getTitle());
        idle(1);
        waitFor("search result", 1, "Krajem domova: Šumava");
    }

    /** An answer whose array holds no videos is a failed search, with the built-in text. */
    @Test
    public void searchAnswerOfNoVideosShowsTheBuiltInText() throws Throwable {
        openArchive();
        runAnswered(GetSearchResultsJob_.getInstance_(activity).withSearch("abc"), JsonParser.parseString("[1]"));
        assertEquals(View.VISIBLE, view(R.id.archive_no_results).getVisibility());
        assertEquals("Nebyly nalezeny žádné výsledky", ((TextView) view(R.id.archive_no_results)).getText().toString());
    }

    @Test
    public void unreachableServerGivesTheBuiltInTextAndTheArchiveToast() {
        openArchive();
        type("xyz");
        TextView noResults = (TextView) view(R.id.archive_no_results);
        waitUntil("server's text", () -> noResults.getText().toString().startsWith("Pro hledaný"));
        server.stop();
        try {
            type("abcd");
            waitUntil("built-in text", () -> "Nebyly nalezeny žádné výsledky".equals(noResults.getText().toString()));
            navigate(10);
            waitUntil("failure toast", () -> "Nepovedlo se načíst archív".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server = contentserver.ContentServer.start(port());
        }
    }
}
