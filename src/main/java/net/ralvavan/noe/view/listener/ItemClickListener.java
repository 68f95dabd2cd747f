package net.ralvavan.noe.view.listener;

import android.view.View;

import com.google.android.gms.cast.MediaInfo;

/**
 * Receives a click on a list row: the clicked view, the row's media and its adapter position.
 */
public interface ItemClickListener {

    void itemClicked(View view, MediaInfo mediaInfo, int position);
}
