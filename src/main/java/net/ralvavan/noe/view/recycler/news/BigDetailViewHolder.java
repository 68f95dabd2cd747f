/*
 * Holds the views of an item_bigdetail row plus a snapshot of its ConstraintLayout taken just
 * after inflation. BigDetailViewRenderer applies that snapshot to undo the title constraint it
 * changes for items without a thumbnail.
 */
package net.ralvavan.noe.view.recycler.news;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import net.ralvavan.noe.R;
import net.ralvavan.noe.view.recycler.BaseViewHolder;

public class BigDetailViewHolder extends BaseViewHolder {
    public final TextView title;
    public final TextView text;
    public final ImageView image;
    public final TextView time;
    public final ImageView noOnline;
    public final ConstraintLayout constraintLayout;
    /**
     * The constraints as inflated, which put the title back in its place for an item with an
     * image.
     */
    public final ConstraintSet constraints = new ConstraintSet();

    public BigDetailViewHolder(View itemView){
        super(itemView);
        title = itemView.findViewById(R.id.item_bigdetail_title);
        text = itemView.findViewById(R.id.item_bigdetail_text);
        image = itemView.findViewById(R.id.item_image);
        time = itemView.findViewById(R.id.item_bigdetail_time);
        noOnline = itemView.findViewById(R.id.item_no_online);
        constraintLayout = itemView.findViewById(R.id.item_constraint_layout);
        // Has to run here, before any bind changes the layout; cloning after a bind would capture
        // the shifted title instead of the inflated constraints.
        constraints.clone(constraintLayout);
    }
}
