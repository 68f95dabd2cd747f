/*
 * Stub listener for both view clicks and dialog clicks; both onClick methods have empty bodies.
 */
package net.ralvavan.noe.utils;

import android.content.DialogInterface;
import android.view.View;

public class TrackSelectionHelper implements View.OnClickListener, DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

    @Override
    public void onClick(View view) {

    }
}
