// Stand-in for RendererRecyclerViewAdapter's ViewRenderer (com.github.vivchar), because that library is not served
// by any registry reachable here.
package com.github.vivchar.rendererrecyclerviewadapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates and binds the view holders of the items whose {@link ItemModel#getType()} equals this renderer's type.
 */
public abstract class ViewRenderer<M extends ItemModel, VH extends RecyclerView.ViewHolder> {
    private final int type;
    private final Context context;

    public ViewRenderer(int type, @NonNull Context context) {
        this.type = type;
        this.context = context;
    }

    public int getType() {
        return type;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    public abstract void bindView(@NonNull M model, @NonNull VH holder);

    @NonNull
    public abstract VH createViewHolder(@Nullable ViewGroup parent);
}
