/*
 * Binds a VideoItem into an item_actual row: title and annotation text, a click that turns the
 * item's playlist into cast media and reports it, and a subscription toggle. createViewHolder
 * inflates the row once, and bindView refills it each time the adapter reuses that holder for
 * another item.
 */
package net.ralvavan.noe.view.recycler.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer;
import com.google.android.gms.cast.MediaInfo;

import net.ralvavan.noe.R;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.MediaGotListener;
import net.ralvavan.noe.utils.MediaInfoBuilder;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.view.listener.ItemClickListener;

public class ActualViewRenderer extends ViewRenderer<VideoItem, ActualViewHolder> {
    private final Context context;
    private final ItemClickListener clickListener;
    /**
     * One field shared by every row this renderer binds; each click replaces it just before the
     * playlist lookup starts.
     */
    private MediaGotListener listener;

    public ActualViewRenderer(int type, Context _context, ItemClickListener _clickListener) {
        super(type, _context);
        context = _context;
        clickListener = _clickListener;

    }

    @Override
    public void bindView(@NonNull final VideoItem model, @NonNull final ActualViewHolder holder) {
        holder.title.setText(model.getTitle());
        holder.text.setText(model.getAnnotation());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener = playlist -> {
                    // With a non-empty playlist the media gets the first track's content id plus
                    // the whole playlist; a null or empty playlist falls back to the one-argument
                    // builder with a fixed stream address.
                    MediaInfo mediaInfo = (playlist!=null&&playlist.size()>0)?MediaInfoBuilder.buildMediaInfo(model.getTitle(), model.getDescription(), playlist.get(0).getContentId(), model.getThumbnail(),playlist, model.getShowId()):MediaInfoBuilder.buildMediaInfo("http://cdn.quickmedia.tv/cdn.server/PlayerLink.ashx?c=channel-live04;432p-1;288p-1;576p-1&tm=OVP_iOS&s=SIGNATURE_PLACEHOLDER&exp=20200101120000&rd=1");
                    // getAdapterPosition is read when the callback runs, so it gives the holder's
                    // position at that moment, not at bind time.
                    clickListener.itemClicked(view, mediaInfo, holder.getAdapterPosition());
                };
                // The click itself reports nothing; itemClicked is reached only when
                // getMediaTracksFromFeed invokes the callback.
                MediaInfoBuilder.getMediaTracksFromFeed(model.getVideoPlaylist(), listener);
            }
        });

        // Set on every bind so a recycled holder does not keep the icon of the item it showed
        // before.
        holder.subscription.setImageResource(SubscriptionUtils.getSubscriptionIcon(model));
        holder.subscription.setOnClickListener(v -> {
            // A show or a serial subscription counts as subscribed, so a tap then unsubscribes;
            // with neither, the tap subscribes.
            if(model.getShowSubscribed()||model.getSerialSubscribed())SubscriptionUtils.setItemSubscribed(context, model, false);
            else SubscriptionUtils.setItemSubscribed(context, model, true);
        });
    }

    @NonNull
    @Override
    public ActualViewHolder createViewHolder(@NonNull ViewGroup parent) {
        // attachToRoot is false so the adapter adds the row itself, while the parent still
        // supplies its layout params.
        return new ActualViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_actual, parent, false));
    }
}
