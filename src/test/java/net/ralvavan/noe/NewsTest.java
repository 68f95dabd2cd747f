package net.ralvavan.noe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.ralvavan.noe.fragment.NewsFragment_;
import net.ralvavan.noe.fragment.PlayerFragment_;
import net.ralvavan.noe.fragment.SupportFragment_;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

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
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.getAdapter().getItemViewType(i));
        }
    }

    @Test
    public void bannerOpensTheSupportText() {
        startApp();
        RecyclerView list = activity.findViewById(R.id.news_recycler);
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
        waitUntil("description card", () -> activity.findViewById(R.id.player_recycler) != null);
    }

    @Test
    public void recycledRowsWithoutThumbnailLoseThePictureAndGiveTheTitleItsPlaceBack() {
        startApp();
        RecyclerView list = activity.findViewById(R.id.news_recycler);
        assertRowRecycledWithoutThumbnail(list, 1, R.id.item_bigdetail_title);
        assertRowRecycledWithoutThumbnail(list, 2, R.id.item_show_title);
    }

    @Test
    public void unreachableServerLeavesTheListEmptyWithAToast() {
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
