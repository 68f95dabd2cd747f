package net.ralvavan.noe.view.recycler.program;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.ralvavan.noe.R;
import net.ralvavan.noe.view.recycler.BaseViewHolder;

/**
 * Holds the views of one program row; the subscription button it uses comes from BaseViewHolder.
 */
public class ProgramViewHolder extends BaseViewHolder {

    public final TextView title;
    public final TextView time;
    public final LinearLayout labels;
    public final ImageView noOnline;
    public final ImageView play;


    /**
     * Every lookup expects the matching id in item_program.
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
