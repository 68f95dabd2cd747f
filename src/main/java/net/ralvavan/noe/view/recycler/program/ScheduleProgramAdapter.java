/*
 * Shows a list of VideoItem rows in a RecyclerView. Each row gets its title, program time, label
 * chips, and the actual, play and no-online markers. A tap turns the item's video playlist into a
 * cast MediaInfo that is handed to the ItemClickListener. onBindViewHolder draws a row through
 * init and, for a Realm-managed item, attaches a change listener that calls init again whenever
 * the object changes; the holder keeps that item and listener so the next bind can detach them.
 * The adapter keeps the caller's list by reference, and each mutator edits it in place and then
 * fires the matching notify call.
 */
package net.ralvavan.noe.view.recycler.program;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaInfo;

import io.realm.ObjectChangeSet;
import io.realm.RealmObjectChangeListener;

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
import net.ralvavan.noe.view.recycler.BaseViewHolder;

public class ScheduleProgramAdapter extends RecyclerView.Adapter<ScheduleProgramAdapter.ViewHolder> {

    private final String TAG = ScheduleProgramAdapter.class.getSimpleName();

    private final Context context;
    private final ItemClickListener clickListener;
    /**
     * Holds the track callback made by the latest row tap; each tap overwrites it, so the field is
     * shared by all rows rather than kept per row.
     */
    private MediaGotListener listener;
    private List<VideoItem> items;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public ScheduleProgramAdapter(Context context, List<VideoItem> items, ItemClickListener clickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ScheduleProgramAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_program, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ScheduleProgramAdapter.ViewHolder holder, int position) {

        VideoItem item = items.get(position);
        // Draws the row right away; the change listener set up below only redraws it on later
        // changes.
        init(item, holder);
        // A rebound holder first stops following the item it showed before.
        if (holder.observed != null) {
            holder.observed.removeChangeListener(holder.changeListener);
        }
        // Only managed Realm objects can take change listeners, so an unmanaged item leaves
        // observed null and the next bind has nothing to remove.
        holder.observed = item.isManaged() ? item : null;

        if (item.isManaged()) {
            // The listener is kept with the holder, which removes it when it is bound again.
            holder.changeListener = (VideoItem changedItem, ObjectChangeSet changeSet) -> {
                // A deleted object's fields can no longer be read, so this branch only logs and
                // the row keeps its last drawn content.
                if (changeSet.isDeleted()) {
                    // The object was deleted. The pointer to the object is now "invalid".
                    Log.i(TAG, "The videoItem was deleted");
                } else {
                    // changedItem is the same object now holding new values, so the whole row is
                    // redrawn through init, which also rebinds both click listeners.
                    init(changedItem, holder);
                }

            };
            item.addChangeListener(holder.changeListener);
        }

    }

    /**
     * Sets every view of the row and resets each optional view in both branches, because holders
     * are recycled and would otherwise keep the previous row's state.
     */
    private void init(VideoItem item, ViewHolder holder) {
        holder.title.setText(item.getTitle());
        holder.time.setText(DateUtil.getProgramTime(item.getStartTime()));
        // Label views are built fresh on each call, so the old ones are cleared first; without
        // this a rebind or a Realm update would append duplicate labels.
        holder.labels.removeAllViews();

        if (item.getLabels() != null) {
            for (Label label : item.getLabels()) {
                LabelView labelView = new LabelView(context, label.getTitle(), label.getBgColor(), label.getTextColor());
                holder.labels.addView(labelView);
            }
        }

        if (item.isActual()) {
            holder.actual.setVisibility(View.VISIBLE);
        } else {
            holder.actual.setVisibility(View.GONE);
        }

        if (item.getVideoPlaylist() != null && !item.getVideoPlaylist().isEmpty()) {
            holder.play.setVisibility(View.VISIBLE);
        } else {
            holder.play.setVisibility(View.GONE);
        }

        // getNoLiveInet returns a Boolean that may be null; null counts as false, and the null
        // check avoids an unboxing NullPointerException.
        if (item.getNoLiveInet() != null && item.getNoLiveInet()) {
            holder.noOnline.setVisibility(View.VISIBLE);
        } else {
            holder.noOnline.setVisibility(View.GONE);
        }

        // The tap does not report to the click listener directly: it asks MediaInfoBuilder to turn
        // the playlist into tracks, and the callback below builds the MediaInfo and reports the
        // tap.
        holder.itemView.setOnClickListener(view -> {
            listener = mediaTracks -> {
                MediaInfo mediaInfo;
                // With tracks, the first track's content id becomes the main content id and all
                // tracks are attached; with null or zero tracks, an empty content id and no track
                // list are used.
                if (mediaTracks != null && mediaTracks.size() > 0) {
                    mediaInfo = MediaInfoBuilder.buildMediaInfo(item.getTitle(),
                            item.getDescription(),
                            mediaTracks.get(0).getContentId(),
                            item.getThumbnail(),
                            mediaTracks,
                            item.getShowId()
                    );
                } else {
                    mediaInfo = MediaInfoBuilder.buildMediaInfo(item.getTitle(),
                            item.getDescription(),
                            "",
                            item.getThumbnail(),
                            item.getShowId()
                    );
                }
                // The adapter position is read when the callback runs, not when the tap happened,
                // so it reflects the list at that moment.
                clickListener.itemClicked(view, mediaInfo, holder.getAdapterPosition());
            };

            MediaInfoBuilder.getMediaTracksFromFeed(item.getVideoPlaylist(), listener);
        });

        // Glide is tied to the subscription view itself, and loading into it replaces any request
        // still pending there from an earlier bind.
        Glide.with(holder.subscription)
                .load(SubscriptionUtils.getSubscriptionIcon(item))
                .into(holder.subscription);
        // Toggles: being subscribed to either the show or the serial means unsubscribe, otherwise
        // subscribe; any exception is printed and swallowed so the tap never crashes the list.
        holder.subscription.setOnClickListener(view -> {
            try {
                if (item.getShowSubscribed() || item.getSerialSubscribed()) {
                    SubscriptionUtils.setItemSubscribed(context, item, false);
                } else {
                    SubscriptionUtils.setItemSubscribed(context, item,true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the adapter's own list, so edits made through it are not announced to the
     * RecyclerView.
     */
    public List<VideoItem> getItems() {
        return items;
    }

    /**
     * The new list becomes the backing list; no per-item difference is computed, so every row is
     * redrawn.
     */
    public void setItems(List<VideoItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Appends at the end; with 3 items the new one lands at index 3, which is size() - 1 after the
     * add.
     */
    public void addItem(VideoItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    //method to replace the item that has the same date
    public void updateItem(VideoItem item) {
        // Items are matched by getDate and only the first match is replaced; with dates A, B, C
        // and a new item dated B, B is removed from index 1 and the new item is inserted back at
        // index 1.
        int position = -1;
        for (VideoItem videoItem : items) {
            if (item.getDate().equals(videoItem.getDate())) {
                position = items.indexOf(videoItem);
                items.remove(videoItem);
                // Leaving the loop right after remove avoids a ConcurrentModificationException
                // from the for-each iterator.
                break;
            }
        }
        items.add(position, item);
        // Announced as a change, since the count stays the same.
        notifyItemChanged(position);
    }

    /**
     * Sets the actual flag on every item whose date equals the given item's date and clears it on
     * all others; any row's marker may change, so the whole list is redrawn.
     */
    public void setActual(VideoItem item) {
        for (VideoItem videoItem : items) {
            videoItem.setActual(videoItem.getDate().equals(item.getDate()));
        }
        notifyDataSetChanged();
    }

    /**
     * Inserts at position and shifts later items down by one; position must be between 0 and
     * size() inclusive or List.add throws.
     */
    public void addItem(VideoItem item, int position) {
        items.add(position, item);
        notifyItemInserted(position);
    }

    public VideoItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Holds the row views found once per inflated layout; the subscription icon used by init is
     * inherited from BaseViewHolder.
     */
    public class ViewHolder extends BaseViewHolder {
        public final TextView title;
        public final TextView time;
        public final LinearLayout labels;
        public final TextView actual;
        public final ImageView play;
        public final ImageView noOnline;
        /**
         * The managed item whose change listener redraws this row, and that listener.
         */
        private VideoItem observed;
        private RealmObjectChangeListener<VideoItem> changeListener;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.item_program_title);
            time = view.findViewById(R.id.item_program_time);
            labels = view.findViewById(R.id.item_program_labels);
            noOnline = view.findViewById(R.id.item_no_online);
            play = view.findViewById(R.id.item_play);
            actual = view.findViewById(R.id.item_program_actual);
        }
    }
}
