/*
 * Holds the views of an item_detail row and a snapshot of its ConstraintLayout taken right after
 * inflation. DetailViewRenderer reapplies that snapshot to undo the title constraint it changes
 * for items without a thumbnail.
 */
package net.ralvavan.noe.view.recycler.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import net.ralvavan.noe.R;
import net.ralvavan.noe.view.recycler.BaseViewHolder;

public class DetailViewHolder extends BaseViewHolder {
    public final ImageView image;
    public final TextView title;
    public final TextView time;
    public final ImageView play;
    public final ImageView noOnline;
    public final ConstraintLayout constraintLayout;
    /**
     * The constraints as inflated, which put the title back in its place for an item with an
     * image.
     */
    public final ConstraintSet constraints = new ConstraintSet();

    public DetailViewHolder(View itemView){
        super(itemView);
        image = itemView.findViewById(R.id.item_image);
        title = itemView.findViewById(R.id.item_show_title);
        time = itemView.findViewById(R.id.item_show_time);
        play = itemView.findViewById(R.id.item_show_play);
        noOnline = itemView.findViewById(R.id.item_no_online);
        constraintLayout = itemView.findViewById(R.id.item_constraint_layout);
        // Runs before any bind touches the layout, so the snapshot keeps the inflated constraints;
        // a later clone could capture a shifted title.
        constraints.clone(constraintLayout);
    }
}
