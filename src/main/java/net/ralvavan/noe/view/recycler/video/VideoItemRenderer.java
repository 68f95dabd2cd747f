/*
 * Renders a VideoItem as a detail row: a thumbnail or a widened title, a play marker when a
 * playlist exists, a premiere or start time, an offline marker, the title and a subscription
 * button. A row click hands a callback to MediaInfoBuilder.getMediaTracksFromFeed; when that
 * callback receives the track list, it builds a cast MediaInfo and reports it with the row's
 * position to the ItemClickListener.
 */
package net.ralvavan.noe.view.recycler.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class VideoItemRenderer extends ViewRenderer<VideoItem, DetailViewHolder> {
    private final Context context;
    private final ItemClickListener clickListener;
    /**
     * Shared by every row of this renderer and replaced on each click, so it holds only the
     * callback of the latest click.
     */
    private MediaGotListener listener;

    public VideoItemRenderer(Context context, ItemClickListener clickListener) {
        // NEWS_TYPE_DETAIL is this renderer's view type and must differ from the other renderers in
        // the adapter.
        super(VideoItem.NEWS_TYPE_DETAIL, context);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void bindView(@NonNull VideoItem entity, @NonNull DetailViewHolder holder) {
        if (entity.getThumbnail() != null && !entity.getThumbnail().isEmpty()) {
            Glide.with(getContext())
                    .load(entity.getThumbnail())
                    .into(holder.image);
            // Applying holder.constraints undoes the title connection the else branch may have
            // made when this reused holder last showed an item without a thumbnail.
            holder.constraints.applyTo(holder.constraintLayout);
        } else {
            // Clearing cancels any pending load into this reused image view and drops the earlier
            // row's picture.
            Glide.with(getContext()).clear(holder.image);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(holder.constraintLayout);
            // Pins the title's left edge to the layout's left edge with no margin, so the title
            // takes the space the image would use.
            constraintSet.connect(holder.title.getId(), ConstraintSet.LEFT, holder.constraintLayout.getId(), ConstraintSet.LEFT, 0);
            constraintSet.applyTo(holder.constraintLayout);
        }

        if (entity.getVideoPlaylist() != null && !entity.getVideoPlaylist().isEmpty()) {
            holder.play.setVisibility(View.VISIBLE);
        } else {
            holder.play.setVisibility(View.GONE);

        }

        // A non-empty premiere wins: an item with a premiere shows "Premiéra: " before its
        // formatted premiere time, while an empty or null premiere shows the formatted start time
        // instead.
        if (entity.getPremiere() != null && !entity.getPremiere().isEmpty()) {
            holder.time.setText("Premiéra: " + DateUtil.getVideoTime(entity.getPremiere()));
        } else {
            holder.time.setText(DateUtil.getVideoTime(entity.getStartTime()));
        }

        if (entity.getNoLiveInet() != null) {
            if (entity.getNoLiveInet()) {
                holder.noOnline.setVisibility(View.VISIBLE);
            } else {
                holder.noOnline.setVisibility(View.GONE);
            }
        } else {
            holder.noOnline.setVisibility(View.GONE);
        }


        holder.title.setText(entity.getTitle());

        holder.itemView.setOnClickListener(view -> {
            listener = list -> {
                MediaInfo mediaInfo;
                // The first track's content id becomes the media's content id; a null or empty
                // list gives an empty content id and no track list.
                if (list != null && list.size() > 0) {
                    mediaInfo = MediaInfoBuilder.buildMediaInfo(entity.getTitle(), entity.getDescription(), list.get(0).getContentId(), entity.getThumbnail(), list, entity.getShowId(), entity.getShowId());
                } else {
                    mediaInfo = MediaInfoBuilder.buildMediaInfo(entity.getTitle(), entity.getDescription(), "", entity.getThumbnail(), entity.getShowId(), entity.getShowId());
                }

                // The position is read when the callback runs, not when the click happened.
                clickListener.itemClicked(view, mediaInfo, holder.getAdapterPosition());
            };

            MediaInfoBuilder.getMediaTracksFromFeed(entity.getVideoPlaylist(), listener);


        });

        holder.subscription.setImageResource(SubscriptionUtils.getSubscriptionIcon(entity));

        holder.subscription.setOnClickListener(view -> {
            // SUBSCRIBED
            if (entity.getShowSubscribed() || entity.getSerialSubscribed()) {
                SubscriptionUtils.setItemSubscribed(context, entity, false);
            }
            // NOT SUBSCRIBED
            else {
                SubscriptionUtils.setItemSubscribed(context, entity, true);
            }
        });
    }

    @NonNull
    @Override
    public DetailViewHolder createViewHolder(@Nullable ViewGroup parent) {
        return new DetailViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_detail, parent, false));
    }
}
