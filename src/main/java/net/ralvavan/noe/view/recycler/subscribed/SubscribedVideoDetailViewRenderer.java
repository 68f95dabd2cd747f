/*
 * Binds VideoItem rows of view type VideoItem.NEWS_TYPE_DETAIL to the item_detail layout for a
 * renderer-based RecyclerView adapter. Beyond the thumbnail, title, no-online marker and past-item
 * background shared with the other subscribed renderers, it shows a play icon when the item has a
 * playlist and prefers the premiere time over the start time. A row tap sends the playlist to
 * MediaInfoBuilder, whose callback builds a cast MediaInfo and reports it to ItemClickListener
 * with the row's position. The subscription icon toggles the item's subscription on the show or
 * the serial.
 */
package net.ralvavan.noe.view.recycler.subscribed;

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
import net.ralvavan.noe.view.recycler.news.DetailViewHolder;

public class SubscribedVideoDetailViewRenderer extends ViewRenderer<VideoItem, DetailViewHolder> {
    private final Context context;
    private final ItemClickListener clickListener;
    /**
     * Track callback from the most recent tap; it is overwritten on each tap and shared across
     * rows.
     */
    private MediaGotListener listener;

    public SubscribedVideoDetailViewRenderer(Context context, ItemClickListener clickListener) {
        super(VideoItem.NEWS_TYPE_DETAIL, context);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void bindView(@NonNull final VideoItem model, @NonNull final DetailViewHolder holder) {
        // A null or empty thumbnail skips the image load and shifts the title left; the change
        // stays on the recycled layout until an item with a thumbnail restores it.
        if (model.getThumbnail() != null && !model.getThumbnail().isEmpty()) {
            Glide
                    .with(getContext())
                    .load(model.getThumbnail())
                    .into(holder.image);
            // The holder's stored constraints put the title back beside the image on a recycled
            // row.
            holder.constraints.applyTo(holder.constraintLayout);
        } else {
            // Clearing stops any pending thumbnail load for the row's previous item.
            Glide.with(getContext()).clear(holder.image);
            final ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(holder.constraintLayout);
            // The title's left edge is moved to the parent's left edge with zero margin, and all
            // other cloned constraints are kept.
            constraintSet.connect(holder.title
                            .getId(), ConstraintSet.LEFT,
                    holder.constraintLayout.getId(), ConstraintSet.LEFT, 0);
            constraintSet.applyTo(holder.constraintLayout);
        }
        // The play icon shows only when the playlist is non-null and non-empty, and it is hidden
        // otherwise so a recycled row cannot keep it.
        if (model.getVideoPlaylist() != null && !model.getVideoPlaylist().isEmpty()) {
            holder.play.setVisibility(View.VISIBLE);
        } else {
            holder.play.setVisibility(View.GONE);
        }

        // A non-empty premiere time is shown instead of the start time, so an item with both shows
        // its premiere, and a null or empty premiere falls back to the start time; the past-item
        // check below still uses the start time.
        if (model.getPremiere() != null && !model.getPremiere().isEmpty()) {
            holder.time.setText(DateUtil.getVideoTime(model.getPremiere()));
        } else {
            holder.time.setText(DateUtil.getVideoTime(model.getStartTime()));
        }

        // A null Boolean counts as false; checking for null first avoids an unboxing
        // NullPointerException.
        if (model.getNoLiveInet() != null && model.getNoLiveInet()) {
            holder.noOnline.setVisibility(View.VISIBLE);
        } else {
            holder.noOnline.setVisibility(View.GONE);
        }

        if (model.getNoLiveInet() != null && model.getNoLiveInet()) {
            holder.noOnline.setVisibility(View.VISIBLE);
        } else {
            holder.noOnline.setVisibility(View.GONE);
        }

        // Past is judged by the start time even when the premiere is displayed; a future item
        // clears any gray left on the recycled row.
        if (DateUtil.isInPast(model.getStartTime())) {
            holder.constraintLayout.setBackgroundResource(R.color.colorGrayLight);
        } else {
            holder.constraintLayout.setBackground(null);
        }
        holder.title.setText(model.getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs when MediaInfoBuilder delivers tracks; with at least one
                // track, the first track's content id is the main id, otherwise an empty content
                // id is used.
                listener = mediaTracks -> {
                    MediaInfo mediaInfo;
                    if (mediaTracks != null && mediaTracks.size() > 0) {
                        // Unlike the other subscribed renderers, getShowId is passed twice, which
                        // uses a different buildMediaInfo overload.
                        mediaInfo = MediaInfoBuilder.buildMediaInfo(model.getTitle(),
                                model.getDescription(),
                                mediaTracks.get(0).getContentId(),
                                model.getThumbnail(),
                                mediaTracks,
                                model.getShowId(),
                                model.getShowId()
                        );
                    } else {
                        mediaInfo = MediaInfoBuilder.buildMediaInfo(model.getTitle(),
                                model.getDescription(),
                                "",
                                model.getThumbnail(),
                                model.getShowId(),
                                model.getShowId()
                        );
                    }
                    // The position is read when the callback runs, so it matches the list at that
                    // moment rather than at the tap.
                    clickListener.itemClicked(view, mediaInfo, holder.getAdapterPosition());
                };
                MediaInfoBuilder.getMediaTracksFromFeed(model.getVideoPlaylist(), listener);
            }
        });

        // The icon is a resource id picked from the item's subscription state at bind time.
        holder.subscription.setImageResource(SubscriptionUtils.getSubscriptionIcon(model));
        holder.subscription.setOnClickListener(view -> {
            // An item subscribed to either the show or the serial is unsubscribed by the tap;
            // otherwise it is subscribed.
            if (model.getShowSubscribed() || model.getSerialSubscribed()) {
                SubscriptionUtils.setItemSubscribed(context, model, false);
            } else {
                SubscriptionUtils.setItemSubscribed(context, model, true);
            }
        });

    }


    @Override
    public DetailViewHolder createViewHolder(final ViewGroup parent) {
        // Inflated with the parent only for layout params and not attached; the RecyclerView
        // attaches the row.
        return new DetailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_detail, parent, false));
    }
}
