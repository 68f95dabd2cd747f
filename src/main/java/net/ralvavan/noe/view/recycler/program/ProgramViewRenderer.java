/*
 * Draws one schedule row from a VideoItem: title, formatted start time, label chips, play and
 * no-online icons, current-show highlight and subscription icon. For an item managed by Realm,
 * bindView also attaches a change listener that redraws the row whenever the item changes, after
 * removing the listener left from the holder's previous item. A tap on the row loads the media
 * tracks of the item's playlist and hands a MediaInfo built from them to the ItemClickListener. A
 * tap on the subscription icon toggles the item's subscription.
 */
package net.ralvavan.noe.view.recycler.program;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;

import java.util.List;

import net.ralvavan.noe.R;
import net.ralvavan.noe.model.entity.video.Label;
import net.ralvavan.noe.model.entity.video.VideoItem;
import net.ralvavan.noe.utils.DateUtil;
import net.ralvavan.noe.utils.MediaGotListener;
import net.ralvavan.noe.utils.MediaInfoBuilder;
import net.ralvavan.noe.utils.SubscriptionUtils;
import net.ralvavan.noe.view.LabelView;
import net.ralvavan.noe.view.listener.ItemClickListener;

public class ProgramViewRenderer extends ViewRenderer<VideoItem, ProgramViewHolder> {

    private final String TAG = ProgramViewRenderer.class.getSimpleName();
    private final Context context;
    private final ItemClickListener clickListener;
    /**
     * Overwritten on every row tap, so it holds the callback of the latest tap across all rows.
     */
    private MediaGotListener listener;

    public ProgramViewRenderer(int type, Context context, ItemClickListener clickListener) {
        super(type, context);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void bindView(VideoItem item, ProgramViewHolder viewHolder) {
        init(item, viewHolder);
        // A rebound holder first stops following the item it showed before.
        if (viewHolder.observed != null) {
            viewHolder.observed.removeChangeListener(viewHolder.changeListener);
        }
        viewHolder.observed = item.isManaged() ? item : null;
        // Only managed Realm objects can take change listeners; detached copies are drawn once. The
        // listener is kept with the holder, which removes it when it is bound again.
        if (item.isManaged()) {
            viewHolder.changeListener = (changedItem, changeSet) -> {
                if (changeSet.isDeleted()) {
                    Log.i(TAG, "The videoItem was deleted");
                } else {
                    init(changedItem, viewHolder);
                }
            };
            item.addChangeListener(viewHolder.changeListener);
        }
    }

    /**
     * Runs on bind and again from the change listener with the changed item, so each call resets
     * every view it touches. Labels are cleared, and both branches of each background or
     * visibility choice are set, because holders are reused across items.
     */
    private void init(VideoItem item, ProgramViewHolder holder) {
        holder.title.setText(item.getTitle());

        holder.time.setText(DateUtil.getProgramTime(item.getStartTime()));

        holder.labels.removeAllViews();
        if (item.getLabels() != null) {
            for (Label label : item.getLabels()) {
                LabelView labelView = new LabelView(context, label.getTitle(), label.getBgColor(), label.getTextColor());
                holder.labels.addView(labelView);
            }
        }
        if (item.isActual()) {
            holder.itemView.setBackgroundResource(R.color.colorGrayLight);
        }
        else {
            holder.itemView.setBackgroundResource(R.color.transparent);
        }
        if (item.getVideoPlaylist() != null && !item.getVideoPlaylist().isEmpty()) {
            holder.play.setVisibility(View.VISIBLE);
        }
        else {
            holder.play.setVisibility(View.GONE);
        }
        if(item.getNoLiveInet() != null && item.getNoLiveInet()) {
            holder.noOnline.setVisibility(View.VISIBLE);
        }
        else {
            holder.noOnline.setVisibility(View.GONE);
        }
        // The callback runs when getMediaTracksFromFeed delivers tracks. With at least one track,
        // the first track's content id becomes the main content id and all tracks are attached;
        // otherwise an empty content id is used and no tracks. The adapter position is read when
        // the callback runs.
        holder.itemView.setOnClickListener((View v) -> {
            listener = (List<MediaTrack> list) -> {
                MediaInfo mediaInfo;
                if(list!= null && list.size() > 0) {
                    mediaInfo = MediaInfoBuilder.buildMediaInfo(item.getTitle(), item.getDescription(),
                            list.get(0).getContentId(), item.getThumbnail(), list, item.getShowId());
                } else {
                    mediaInfo = MediaInfoBuilder.buildMediaInfo(item.getTitle(), item.getDescription(),
                            "", item.getThumbnail(), item.getShowId());
                }
                clickListener.itemClicked(v, mediaInfo, holder.getAdapterPosition());
            };
            MediaInfoBuilder.getMediaTracksFromFeed(item.getVideoPlaylist(), listener);
        });
        holder.subscription.setImageResource(SubscriptionUtils.getSubscriptionIcon(item));
        holder.subscription.setOnClickListener((View view) -> {
            try {
                // If neither the show nor the serial is subscribed, the tap subscribes the item;
                // if either is, it unsubscribes it. Failures are only printed.
                if (!item.getShowSubscribed() && !item.getSerialSubscribed()) {
                    SubscriptionUtils.setItemSubscribed(context, item, true);
                } else {
                    SubscriptionUtils.setItemSubscribed(context, item, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        });
        holder.subscription.postInvalidate();

    }

    @Override
    public ProgramViewHolder createViewHolder(ViewGroup parent) {
        // Inflated with the renderer's context and not attached to parent, since RecyclerView
        // attaches rows itself.
        return new ProgramViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_program, parent, false));
    }
}
