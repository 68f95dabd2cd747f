/*
 * Holds the single image view of an item_banner row; the inherited subscription field is not used
 * by the banner renderer.
 */
package net.ralvavan.noe.view.recycler.news;

import android.view.View;
import android.widget.ImageView;

import net.ralvavan.noe.R;
import net.ralvavan.noe.view.recycler.BaseViewHolder;

public class BannerViewHolder extends BaseViewHolder {
    public final ImageView image;

    public BannerViewHolder(View itemView){
        super(itemView);
        image = itemView.findViewById(R.id.item_image);
    }
}
