// Stand-in for RendererRecyclerViewAdapter (com.github.vivchar), because that library is not served by any
// registry reachable here.
package com.github.vivchar.rendererrecyclerviewadapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over {@link ItemModel}s: each item's type picks the registered {@link ViewRenderer} of
 * that type, which creates and binds its view holder.
 */
public class RendererRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own copy of the items; subclasses may change it, then notify.
     */
    protected final List<ItemModel> mItems = new ArrayList<>();
    private final SparseArray<ViewRenderer> renderers = new SparseArray<>();

    /**
     * A later renderer of the same type replaces the earlier one.
     */
    public void registerRenderer(@NonNull ViewRenderer renderer) {
        renderers.put(renderer.getType(), renderer);
    }

    /**
     * Copies the items: later changes to the caller's list are not seen until setItems is called again.
     * Does not notify.
     */
    public void setItems(@NonNull List<? extends ItemModel> items) {
        mItems.clear();
        mItems.addAll(items);
    }

    @NonNull
    public ItemModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return renderers.get(viewType).createViewHolder(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemModel item = getItem(position);
        renderers.get(item.getType()).bindView(item, holder);
    }
}
