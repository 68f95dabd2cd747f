package net.ralvavan.noe.expandedcontrols;

import android.view.Menu;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

import net.ralvavan.noe.R;

/**
 * The cast framework's full screen controller, with the cast button in its action bar.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // menu_main is reused for its media_route_menu_item.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Only the cast button of the main menu belongs here.
        menu.removeItem(R.id.action_settings);
        // This ties the item to the cast framework, so it shows the cast state and opens the route
        // dialog.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
