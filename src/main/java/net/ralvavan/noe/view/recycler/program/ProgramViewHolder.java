/*
 * Holds the views of one schedule row: title, start time, label strip, and the no-online and play
 * icons, each found by id once when the row is inflated. ProgramViewRenderer fills them and keeps
 * in observed and changeListener the managed item it follows, so it can detach that listener when
 * the holder is rebound.
 */
package net.ralvavan.noe.view.recycler.program;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.realm.RealmObjectChangeListener;

import net.ralvavan.noe.R;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.view.recycler.BaseViewHolder;

public class ProgramViewHolder extends BaseViewHolder {

    public final TextView title;
    public final TextView time;
    public final LinearLayout labels;
    public final ImageView noOnline;
    public final ImageView play;
    /**
     * The managed item whose change listener redraws this row, and that listener.
     */
    VideoItem observed;
    RealmObjectChangeListener<VideoItem> changeListener;


    /**
     * Every later bind only reads these fields, so the ids must exist in the inflated item_program
     * layout.
     */
    public ProgramViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.item_program_title);
        time = itemView.findViewById(R.id.item_program_time);
        labels = itemView.findViewById(R.id.item_program_labels);
        noOnline = itemView.findViewById(R.id.item_no_online);
        play = itemView.findViewById(R.id.item_play);
    }
}
