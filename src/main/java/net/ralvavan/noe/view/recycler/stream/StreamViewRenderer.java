/*
 * Binds a VideoItem to an item_detail row for a renderer-based RecyclerView adapter, under the
 * view type given to the constructor. bindView sets the thumbnail and the matching title
 * constraints, the title, the video time and the no-online marker, and wires two taps: the row tap
 * turns the playlist into tracks and reports a cast MediaInfo through ItemClickListener, and the
 * subscription icon toggles the item's subscription. Rows are recycled, so each view state is set
 * in both branches.
 */
package net.ralvavan.noe.view.recycler.stream;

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

public class StreamViewRenderer extends ViewRenderer<VideoItem, DetailViewHolder> {

    private final Context context;
    private final ItemClickListener clickListener;
    /**
     * Track callback from the latest row tap; each tap replaces it, so all rows bound by this
     * renderer share the field.
     */
    private MediaGotListener listener;

    public StreamViewRenderer(int type, Context context, ItemClickListener clickListener) {
        super(type, context);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void bindView(@NonNull final VideoItem model, @NonNull final DetailViewHolder holder) {
        // A null or empty thumbnail skips the Glide load and clears holder.image.
        if (model.getThumbnail() != null && !model.getThumbnail().isEmpty()) {
            Glide
                    .with(getContext())
                    .load(model.getThumbnail())
                    .into(holder.image);
            // Reapplies holder.constraints, undoing a title shift that an earlier bind without a
            // thumbnail may have left on this recycled layout.
            holder.constraints.applyTo(holder.constraintLayout);
        } else {
            // Cancels any load still pending from the row's previous item, so an old thumbnail
            // cannot appear in a row that has none.
            Glide.with(getContext()).clear(holder.image);
            // Clones the current layout and moves only the title's left edge to the parent's left
            // edge with zero margin, so the title takes the image's place.
            final ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(holder.constraintLayout);
            constraintSet.connect(holder.title.getId(), ConstraintSet.LEFT, holder.constraintLayout.getId(), ConstraintSet.LEFT, 0);
            // A recycled row that gets a thumbnail later has the inflated constraints applied
            // again.
            constraintSet.applyTo(holder.constraintLayout);
        }

        holder.title.setText(model.getTitle());
        holder.time.setText(DateUtil.getVideoTime(model.getStartTime()));

        // A null Boolean counts as false; the null check avoids an unboxing NullPointerException.
        if (model.getNoLiveInet() != null && model.getNoLiveInet()) {
            holder.noOnline.setVisibility(View.VISIBLE);
        } else {
            holder.noOnline.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built on tap and passed to getMediaTracksFromFeed; with tracks, the first
                // track's content id and the full track list go into the MediaInfo, otherwise an
                // empty content id is used.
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
                    // The adapter position is read when the callback runs, so it reflects the list
                    // at that moment rather than at the tap.
                    clickListener.itemClicked(view, mediaInfo, holder.getAdapterPosition());
                };

                MediaInfoBuilder.getMediaTracksFromFeed(model.getVideoPlaylist(), listener);
            }
        });

        // The icon is set directly from a resource id, unlike ScheduleProgramAdapter, which loads
        // it through Glide.
        holder.subscription.setImageResource(SubscriptionUtils.getSubscriptionIcon(model));
        // Subscribed to either the show or the serial means the tap unsubscribes; otherwise it
        // subscribes.
        holder.subscription.setOnClickListener(view -> {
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
        // attaches the row itself.
        return new DetailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_detail, parent, false));
    }
}
