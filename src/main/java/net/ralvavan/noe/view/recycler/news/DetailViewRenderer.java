/*
 * Binds a VideoItem into an item_detail row with thumbnail, title, start time, offline marker, a
 * click that turns the playlist into cast media, and a subscription toggle. Each bind sets every
 * view both ways, because a recycled holder otherwise keeps the previous item's image, constraints
 * or marker.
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

public class DetailViewRenderer extends ViewRenderer<VideoItem, DetailViewHolder> {
    private final Context context;
    private final ItemClickListener clickListener;
    private MediaGotListener listener;

    public DetailViewRenderer(int type, Context _context, ItemClickListener _clickListener) {
        super(type, _context);
        context = _context;
        clickListener = _clickListener;
    }

    @Override
    public void bindView(@NonNull final VideoItem item, @NonNull final DetailViewHolder holder) {
        // Null and empty thumbnail strings both take the no-image branch.
        if (item.getThumbnail() != null && !item.getThumbnail().isEmpty()) {
            Glide.with(getContext())
                    .load(item.getThumbnail())
                    .into(holder.image);
            // Reapplies the constraints cloned at inflation, undoing the title shift an earlier
            // item without a thumbnail may have left.
            holder.constraints.applyTo(holder.constraintLayout);
        } else {
            // Cancels any pending Glide load into this view so a previous item's image cannot land
            // here later.
            Glide.with(getContext()).clear(holder.image);
            // The changed constraint stays on the recycled holder until a later item with a
            // thumbnail restores the inflated ones.
            ConstraintSet set = new ConstraintSet();
            set.clone(holder.constraintLayout);
            // Connects the title's left edge to the layout's left edge with zero margin, so it no
            // longer sits where the inflated constraints put it.
            set.connect(holder.title.getId(), ConstraintSet.LEFT, holder.constraintLayout.getId(), ConstraintSet.LEFT, 0);
            set.applyTo(holder.constraintLayout);
        }
        holder.title.setText(item.getTitle());
        holder.time.setText(DateUtil.getVideoTime(item.getStartTime()));
        // getNoLiveInet is a Boolean that can be null; null is treated as false.
        if (item.getNoLiveInet() != null && item.getNoLiveInet()) {
            holder.noOnline.setVisibility(View.VISIBLE);
        } else {
            holder.noOnline.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(view -> {
            listener = playlist -> {
                // With no tracks the media is built from the item's own title, description and
                // artwork and an empty content id; otherwise the first track's content id and the
                // full playlist are used.
                MediaInfo mediaInfo = (playlist!=null&&playlist.size()>0)?MediaInfoBuilder.buildMediaInfo(item.getTitle(), item.getDescription(), playlist.get(0).getContentId(), item.getThumbnail(),playlist, item.getShowId()):MediaInfoBuilder.buildMediaInfo(item.getTitle(), item.getDescription(), "",item.getThumbnail(), item.getShowId());
                // Position is read when the callback runs, not at bind time.
                clickListener.itemClicked(view, mediaInfo, holder.getAdapterPosition());
            };
            // The listener field is shared across rows and replaced on each click; only the
            // callback reports the click.
            MediaInfoBuilder.getMediaTracksFromFeed(item.getVideoPlaylist(), listener);
        });
        // Reset on every bind so a recycled holder shows this item's subscription state.
        holder.subscription.setImageResource(SubscriptionUtils.getSubscriptionIcon(item));
        holder.subscription.setOnClickListener(v -> {
            // A show or a serial subscription counts as subscribed, so a tap unsubscribes; with
            // neither, the tap subscribes.
            if(item.getShowSubscribed()||item.getSerialSubscribed())SubscriptionUtils.setItemSubscribed(context, item, false);
            else SubscriptionUtils.setItemSubscribed(context, item, true);
        });
    }


    @NonNull
    @Override
    public DetailViewHolder createViewHolder(@NonNull ViewGroup parent) {
        // Inflated with attachToRoot false so the adapter attaches the row; the parent supplies
        // layout params only.
        return new DetailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_detail, parent, false));
    }
}
