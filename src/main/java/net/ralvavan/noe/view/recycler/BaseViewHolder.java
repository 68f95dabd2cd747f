/*
 * Base row holder for the news list renderers; it looks up the subscription icon once per row, and
 * a layout without that id leaves the field null.
 */
package net.ralvavan.noe.view.recycler;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import net.ralvavan.noe.R;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public final ImageView subscription;

    public BaseViewHolder(View itemView){
        super (itemView);
        subscription = itemView.findViewById(R.id.item_show_subscription);
    }
}
