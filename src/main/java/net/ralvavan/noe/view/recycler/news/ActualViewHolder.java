/*
 * Holds the title and text views of an item_actual row, on top of the inherited subscription icon,
 * so ActualViewRenderer can fill them on each bind without new lookups.
 */
package net.ralvavan.noe.view.recycler.news;

import android.view.View;
import android.widget.TextView;

import net.ralvavan.noe.R;
import net.ralvavan.noe.view.recycler.BaseViewHolder;

public class ActualViewHolder extends BaseViewHolder {
    public final TextView title;
    public final TextView text;

    public ActualViewHolder(View itemView){
        super(itemView);
        title = itemView.findViewById(R.id.item_actual_title);
        text = itemView.findViewById(R.id.item_actual_text);
    }
}
