/*
 * Binds VideoItem rows of view type VideoItem.NEWS_TYPE_ACTUAL to the item_detail layout for a
 * renderer-based RecyclerView adapter. bindView sets the thumbnail and title constraints, the time
 * and title, the no-online marker and a gray background for items that have already started, then
 * wires the row tap and the subscription toggle. A row tap sends the playlist to MediaInfoBuilder,
 * and its callback builds a cast MediaInfo that goes to ItemClickListener.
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

public class SubscribedActualViewRenderer extends ViewRenderer<VideoItem, DetailViewHolder> {

    private final Context context;
    private final ItemClickListener clickListener;
    /**
     * Track callback from the latest tap; it is overwritten on each tap and shared by every row.
     */
    private MediaGotListener listener;

    public SubscribedActualViewRenderer(Context context, ItemClickListener clickListener) {
        super(VideoItem.NEWS_TYPE_ACTUAL, context);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void bindView(@NonNull final VideoItem model, @NonNull final DetailViewHolder holder) {
        if (model.getThumbnail() != null && !model.getThumbnail().isEmpty()) {
            Glide
                    .with(getContext())
                    .load(model.getThumbnail())
                    .into(holder.image);
            // Restores the constraints stored in the holder, undoing a title shift that a previous
            // thumbnail-less bind may have left on this recycled row.
            holder.constraints.applyTo(holder.constraintLayout);
        } else {
            // A row without a thumbnail cancels any pending load and removes the old image, then
            // moves the title's left edge to the parent's left edge.
            Glide.with(getContext()).clear(holder.image);
            final ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(holder.constraintLayout);
            constraintSet.connect(holder.title.getId(), ConstraintSet.LEFT, holder.constraintLayout.getId(), ConstraintSet.LEFT, 0);
            constraintSet.applyTo(holder.constraintLayout);
        }

        holder.time.setText(DateUtil.getVideoTime(model.getStartTime()));
        holder.title.setText(model.getTitle());


        // A null Boolean counts as false here.
        if (model.getNoLiveInet() != null && model.getNoLiveInet()) {
            holder.noOnline.setVisibility(View.VISIBLE);
        } else {
            holder.noOnline.setVisibility(View.GONE);
        }

        // Items whose start time is past get a light gray background; other rows clear it, since a
        // recycled row may still carry the gray from an earlier past item.
        if (DateUtil.isInPast(model.getStartTime())) {
            holder.constraintLayout.setBackgroundResource(R.color.colorGrayLight);
        } else {
            holder.constraintLayout.setBackground(null);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With at least one track, the first track's content id becomes the main content
                // id and all tracks are attached; with null or zero tracks, an empty content id is
                // used.
                listener = mediaTracks -> {
                    MediaInfo mediaInfo;
                    if (mediaTracks != null && mediaTracks.size() > 0) {
                        mediaInfo = MediaInfoBuilder.buildMediaInfo(model.getTitle(),
                                model.getDescription(),
                                mediaTracks.get(0).getContentId(),
                                model.getThumbnail(),
                                mediaTracks,
                                model.getShowId()
                        );
                    } else {
                        mediaInfo = MediaInfoBuilder.buildMediaInfo(model.getTitle(),
                                model.getDescription(),
                                "",
                                model.getThumbnail(),
                                model.getShowId()
                        );
                    }
                    // The adapter position is taken when the callback runs, not at the tap.
                    clickListener.itemClicked(view, mediaInfo, holder.getAdapterPosition());
                };
                MediaInfoBuilder.getMediaTracksFromFeed(model.getVideoPlaylist(), listener);

            }
        });

        // The icon reflects the subscription state at bind time; the tap below toggles it on the
        // show or the serial.
        holder.subscription.setImageResource(SubscriptionUtils.getSubscriptionIcon(model));
        holder.subscription.setOnClickListener(view -> {
            // Subscribed to either the show or the serial counts as subscribed, so the tap
            // unsubscribes; otherwise it subscribes.
            if (model.getShowSubscribed() || model.getSerialSubscribed()) {
                SubscriptionUtils.setItemSubscribed(context, model, false);
            } else {
                SubscriptionUtils.setItemSubscribed(context, model, true);
            }
        });

    }

    @Override
    public DetailViewHolder createViewHolder(final ViewGroup parent) {
        // Inflated with the parent for layout params but not attached; the RecyclerView attaches
        // the row.
        return new DetailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_detail, parent, false));
    }

}
