/*
 * Supplies the cast framework with its settings when it asks for them. getCastOptions first builds
 * the media options, which name ExpandedControlsActivity as the full-screen controller. It then
 * wraps them in CastOptions aimed at the default media receiver, and no extra session types are
 * offered.
 */
package net.ralvavan.noe;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

import net.ralvavan.noe.expandedcontrols.ExpandedControlsActivity;

/**
 * Cast options read by the cast framework (named in the manifest): the default media receiver,
 * with ExpandedControlsActivity as the expanded controller.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        // The media options are finished first because the outer CastOptions builder takes them as
        // a built object.
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        return new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null adds no session providers beyond the one for the receiver chosen above.
        return null;
    }
}
