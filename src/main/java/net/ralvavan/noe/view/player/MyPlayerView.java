package net.ralvavan.noe.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import net.ralvavan.noe.R;
import net.ralvavan.noe.eventbus.network.player.QualityButtonClickedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * ExoPlayer view whose controls (the layout given by app:controller_layout_id, normally
 * my_player_control_view) hold a quality button. A click on it posts QualityButtonClickedEvent,
 * and the fragment showing the video opens its quality dialog.
 */
public class MyPlayerView extends PlayerView {

    public MyPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The super constructor has already inflated the controls, so the button can be found here.
        // Controls without the button (another controller layout) simply have no quality choice.
        View qualityButton = findViewById(R.id.player_quality);
        if (qualityButton != null) {
            qualityButton.setOnClickListener(view -> EventBus.getDefault().post(new QualityButtonClickedEvent()));
        }
    }
}
