/*
 * Binds a VideoItem as a banner: Glide loads its thumbnail, a click turns the item's playlist into
 * cast media, and every bind stores the item's annotation string in the "support" shared
 * preferences. Unlike the other news renderers it sets no subscription icon or toggle.
 */
package net.ralvavan.noe.view.recycler.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer;
import com.google.android.gms.cast.MediaInfo;

import net.ralvavan.noe.R;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.MediaGotListener;
import net.ralvavan.noe.utils.MediaInfoBuilder;
import net.ralvavan.noe.view.listener.ItemClickListener;

public class BannerViewRenderer extends ViewRenderer<VideoItem, BannerViewHolder> {
    private final ItemClickListener clickListener;
    /**
     * Shared by all banners this renderer binds; each click replaces it before starting the
     * playlist lookup.
     */
    private MediaGotListener listener;

    public BannerViewRenderer(int type, Context _context, ItemClickListener _clickListener) {
        super(type, _context);
        clickListener = _clickListener;
    }

    @Override
    public void bindView(@NonNull final VideoItem model, @NonNull final BannerViewHolder holder) {
        Glide.with(getContext())
                .load(model.getThumbnail())
                .into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener = playlist -> {
                    // A non-empty playlist gives media with the first track's content id and the
                    // full playlist; a null or empty one falls back to a fixed stream address.
                    MediaInfo mediaInfo = (playlist!=null&&playlist.size()>0)?MediaInfoBuilder.buildMediaInfo(model.getTitle(), model.getDescription(), playlist.get(0).getContentId(), model.getThumbnail(),playlist, model.getShowId()):MediaInfoBuilder.buildMediaInfo("http://cdn.quickmedia.tv/cdn.server/PlayerLink.ashx?c=channel-live04;432p-1;288p-1;576p-1&tm=OVP_iOS&s=SIGNATURE_PLACEHOLDER&exp=20200101120000&rd=1");
                    clickListener.itemClicked(view, mediaInfo, holder.getAdapterPosition());
                };
                // itemClicked fires only from the callback, once getMediaTracksFromFeed has a
                // result.
                MediaInfoBuilder.getMediaTracksFromFeed(model.getVideoPlaylist(), listener);
            }
        });
        // Each bind overwrites the one "support" key, so the stored value is the annotation of the
        // banner bound last.
        SharedPreferences.Editor editor = getContext().getSharedPreferences("support", Context.MODE_PRIVATE).edit();
        editor.putString("support", model.getStringAnnotation());
        // commit writes synchronously, so the value is stored before bindView returns.
        editor.commit();
    }

    @NonNull
    @Override
    public BannerViewHolder createViewHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false; the adapter attaches the row, and the parent only supplies layout
        // params.
        return new BannerViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_banner, parent, false));
    }
}
