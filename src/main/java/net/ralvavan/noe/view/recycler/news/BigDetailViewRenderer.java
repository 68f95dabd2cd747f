/*
 * Binds a VideoItem into an item_bigdetail row: thumbnail and layout, start time, title,
 * annotation, an offline marker, a click that turns the playlist into cast media, and a
 * subscription toggle. Since holders are recycled, each state is set both ways: the image is
 * loaded or cleared, the constraints are restored or changed, and the marker is shown or hidden.
 */
package net.ralvavan.noe.view.recycler.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer;
import com.google.android.gms.cast.MediaInfo;

import net.ralvavan.noe.R;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.DateUtil;
import net.ralvavan.noe.utils.MediaGotListener;
import net.ralvavan.noe.utils.MediaInfoBuilder;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.view.listener.ItemClickListener;

public class BigDetailViewRenderer extends ViewRenderer<VideoItem, BigDetailViewHolder> {
    private final Context context;
    private final ItemClickListener clickListener;
    private MediaGotListener listener;

    public BigDetailViewRenderer(int type, Context _context, ItemClickListener _clickListener) {
        super(type, _context);
        context = _context;
        clickListener = _clickListener;
    }

    @Override
    public void bindView(@NonNull final VideoItem model, @NonNull final BigDetailViewHolder holder) {
        // An empty thumbnail string is treated the same as null.
        if (model.getThumbnail() != null && !model.getThumbnail().isEmpty()) {
            Glide.with(getContext())
                    .load(model.getThumbnail())
                    .into(holder.image);
            // Restores the constraints cloned at inflation, undoing a title shift left by an
            // earlier item without a thumbnail.
            holder.constraints.applyTo(holder.constraintLayout);
        } else {
            // Cancels any pending load into this recycled view, so an earlier item's image cannot
            // arrive late and appear here.
            Glide.with(getContext()).clear(holder.image);
            // A recycled holder gets its inflated constraints back when a later item has a
            // thumbnail.
            ConstraintSet set = new ConstraintSet();
            set.clone(holder.constraintLayout);
            // Pins the title's left edge to the layout's left edge with zero margin, instead of
            // where the inflated constraints place it.
            set.connect(holder.title.getId(), ConstraintSet.LEFT, holder.constraintLayout.getId(), ConstraintSet.LEFT, 0);
            set.applyTo(holder.constraintLayout);
        }
        holder.time.setText(DateUtil.getVideoTime(model.getStartTime()));
        holder.title.setText(model.getTitle());
        holder.text.setText(model.getAnnotation());
        // getNoLiveInet returns a Boolean that may be null; null counts as false and hides the
        // marker.
        if(model.getNoLiveInet() != null && model.getNoLiveInet()){
            holder.noOnline.setVisibility(View.VISIBLE);
        }else{
            holder.noOnline.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener = playlist -> {
                    // A null or empty playlist still builds media from the item's title,
                    // description and artwork with an empty content id, unlike the fixed-address
                    // fallback in the banner and actual renderers.
                    MediaInfo mediaInfo = (playlist!=null&&playlist.size()>0)?MediaInfoBuilder.buildMediaInfo(model.getTitle(), model.getDescription(), playlist.get(0).getContentId(), model.getThumbnail(),playlist, model.getShowId()):MediaInfoBuilder.buildMediaInfo(model.getTitle(), model.getDescription(), "",model.getThumbnail(), model.getShowId());
                    clickListener.itemClicked(view, mediaInfo, holder.getAdapterPosition());
                };
                // itemClicked is reached only through the callback, after getMediaTracksFromFeed
                // delivers the tracks.
                MediaInfoBuilder.getMediaTracksFromFeed(model.getVideoPlaylist(), listener);
            }
        });
        // Set on every bind so a reused holder drops the previous item's icon.
        holder.subscription.setImageResource(SubscriptionUtils.getSubscriptionIcon(model));
        holder.subscription.setOnClickListener(v -> {
            // Either a show or a serial subscription counts as subscribed, so a tap unsubscribes;
            // with neither, it subscribes.
            if(model.getShowSubscribed()||model.getSerialSubscribed())SubscriptionUtils.setItemSubscribed(context, model, false);
            else SubscriptionUtils.setItemSubscribed(context, model, true);
        });
    }

    @NonNull
    @Override
    public BigDetailViewHolder createViewHolder(@NonNull ViewGroup parent) {
        return new BigDetailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_bigdetail, parent, false));
    }
}
