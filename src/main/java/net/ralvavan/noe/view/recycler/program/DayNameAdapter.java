/*
 * Shows the strip of day names. Each row displays getDay(), and a day marked actual gets the
 * visible underline and the darker background. Taps go to the DayClickListener with the item and
 * its current adapter position. Some mutators notify RecyclerView at once, while others post the
 * notification to a Handler, so their change shows on a later pass of the calling thread's looper.
 */
package net.ralvavan.noe.view.recycler.program;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.ralvavan.noe.R;
import net.ralvavan.noe.model.entity.schedule.DayClickListener;
import net.ralvavan.noe.model.entity.schedule.DayName;

/**
 * {@link RecyclerView.Adapter} that can display a {@link DayName}
 */
public class DayNameAdapter extends RecyclerView.Adapter<DayNameAdapter.ViewHolder> {

    private List<DayName> items;
    private LayoutInflater mInflater;
    private DayClickListener clickListener;


    public DayNameAdapter(Context context, List<DayName> items, DayClickListener clickListener) {
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public DayNameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_day, parent, false);
            return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DayNameAdapter.ViewHolder holder, int position) {
        DayName item = items.get(position);

        holder.name.setText(item.getDay());
        if (item.isActual()) {
            holder.line.setVisibility(View.VISIBLE);
            holder.itemView.setBackgroundResource(R.color.colorGreenDarkest);
        } else {
            holder.line.setVisibility(View.INVISIBLE);
            holder.itemView.setBackgroundResource(R.color.colorPrimary);
        }
        // The position is read at tap time, so it stays correct if rows were inserted after this
        // bind. It is RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener((View view) -> {
            clickListener.itemClicked(view, item, holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public List<DayName> getItems() {
        return items;
    }

    public void setItems(List<DayName> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void addItem(DayName item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Replaces the item with the same date, keeping its index. Such an item has to be present:
     * otherwise position stays -1 and items.add(-1, item) throws IndexOutOfBoundsException.
     */
    public void updateItem(DayName item) {
        int position = -1;
        for (DayName dayName :
                items) {
            if(item.getDate().equals(dayName.getDate())) {
                position = items.indexOf(dayName);
                items.remove(dayName);
                break;
            }
        }
        items.add(position, item);
        int finalPosition = position;
        // new Handler() binds to the calling thread's looper, so the caller needs a thread that
        // has one. The list has already changed by the time the notification runs.
        new Handler().post(() -> notifyItemChanged(finalPosition));
    }

    /**
     * Clears every flag first, then marks each item whose date equals item's date, so only that
     * date stays highlighted. The whole strip is redrawn on the next looper pass.
     */
    public void setActual(DayName item) {
        for (DayName dName :
                items) {
            dName.setActual(false);
        }
        for (DayName dName :
                items) {
            if(dName.getDate().equals(item.getDate())) {
                dName.setActual(true);
            }
        }
        new Handler().post(() -> notifyDataSetChanged());
    }


    public void addItem(DayName item, int position) {
        items.add(position, item);
        // Unlike the one-argument addItem, this insert is reported on a later looper pass.
        new Handler().post(() -> notifyItemInserted(position));
    }

    public DayName getItem(int position) {
        return items.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final View line;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_day_name);
            line = itemView.findViewById(R.id.item_day_line);
        }
    }
}
