/*
 * Looks up the description row's child views once, when the holder is created, so the renderer can
 * set them on each bind without searching the layout again.
 */
package net.ralvavan.noe.view.recycler.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.ralvavan.noe.R;
import net.ralvavan.noe.view.recycler.BaseViewHolder;

public class VideoDescriptionViewHolder extends BaseViewHolder {

    public final TextView title;
    public final TextView author;
    public final ImageView noOnline;
    public final TextView description;
    public final TextView suggested;

    public VideoDescriptionViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.item_description_title);
        author = itemView.findViewById(R.id.item_description_author);
        noOnline = itemView.findViewById(R.id.item_description_no_online);
        description = itemView.findViewById(R.id.item_description_description);
        // The suggested field is the layout's next header view, which the renderer only shows or
        // hides.
        suggested = itemView.findViewById(R.id.item_description_next_header);
    }
}
