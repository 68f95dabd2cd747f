package net.ralvavan.noe.view.recycler;

import com.github.vivchar.rendererrecyclerviewadapter.ItemModel;
import com.github.vivchar.rendererrecyclerviewadapter.RendererRecyclerViewAdapter;

/**
 * Adds single-item insert and replace to the renderer adapter; both change only the adapter's
 * own copy of the items and notify.
 */
public class CustomRendererRecyclerViewAdapter extends RendererRecyclerViewAdapter {

    public void addItem(int position, ItemModel item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    public void replaceItem(int position, ItemModel item) {
        mItems.set(position, item);
        notifyItemChanged(position);
    }
}
