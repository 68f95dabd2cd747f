/*
 * Callback that receives the tapped view, its DayName and its list position.
 */
package net.ralvavan.noe.model.entity.schedule;

import android.view.View;

public interface DayClickListener {

    void itemClicked(View v, DayName dayName, int position);
}
