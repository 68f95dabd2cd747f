/*
 * Callback receiving the list of Cast media tracks once obtained.
 */
package net.ralvavan.noe.utils;

import com.google.android.gms.cast.MediaTrack;

import java.util.List;

public interface MediaGotListener {
    public void onMediaTracksGot(List<MediaTrack> mediaTrackList);
}
