/*
 * Fills the video description row: the title, author and description texts, the suggested header
 * and the offline marker come from the VideoDescription, while the subscription button is driven
 * by the VideoItem stored in the database under the same primary key. Views are created once per
 * holder by createViewHolder and refilled on every bindView call.
 */
package net.ralvavan.noe.view.recycler.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer;

import net.ralvavan.noe.NoeApp_;
import net.ralvavan.noe.R;
import net.ralvavan.noe.model.entity.video.VideoDescription;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.SubscriptionUtils;

public class VideoDescriptionRenderer extends ViewRenderer<VideoDescription, VideoDescriptionViewHolder> {

    private final Context context;

    public VideoDescriptionRenderer(Context context) {
        // TYPE_DESCRIPTION is the view type the adapter uses to tell this renderer apart, so no
        // other renderer in the same adapter may use it.
        super(VideoDescription.TYPE_DESCRIPTION, context);
        this.context = context;
    }

    @Override
    public void bindView(@NonNull VideoDescription entity, @NonNull VideoDescriptionViewHolder holder) {
        // A null title, author or description leaves the view's current text unchanged, which on a
        // reused holder is the text of the row bound before.
        if (entity.getTitle() != null) {
            holder.title.setText(entity.getTitle());
        }
        if (entity.getAuthor() != null) {
            holder.author.setText(entity.getAuthor());
        }
        if (entity.getDescription() != null) {
            holder.description.setText(entity.getDescription());
        }

        holder.suggested.setVisibility(entity.getSuggested() ? View.VISIBLE : View.GONE);

        // A null flag counts as false, so the offline marker is hidden.
        if (entity.getNoLiveInet() != null) {
            if (entity.getNoLiveInet()) {
                holder.noOnline.setVisibility(View.VISIBLE);
            } else {
                holder.noOnline.setVisibility(View.GONE);
            }
        } else {
            holder.noOnline.setVisibility(View.GONE);
        }



        // If no stored item matches, or the match is no longer valid, the subscription button
        // keeps whatever icon and listener it already had.
        VideoItem item = NoeApp_.getDb().where(VideoItem.class).equalTo("primaryKey", entity.getPrimaryKey()).findFirst();
        if (item != null && item.isValid()) {
            holder.subscription.setImageResource(SubscriptionUtils.getSubscriptionIcon(item));

            holder.subscription.setOnClickListener(view -> {
                // SUBSCRIBED
                if (entity.getShowSubscribed() || entity.getSerialSubscribed()) {
                    SubscriptionUtils.setItemSubscribed(context, item, false);
                }
                // NOT SUBSCRIBED
                else {
                    SubscriptionUtils.setItemSubscribed(context, item, true);
                }
            });
        }
    }

    @Override
    public VideoDescriptionViewHolder createViewHolder(@Nullable ViewGroup parent) {
        return new VideoDescriptionViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_description, parent, false));
    }
}
