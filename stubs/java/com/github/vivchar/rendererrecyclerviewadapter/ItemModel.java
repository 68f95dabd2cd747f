// Stand-in for RendererRecyclerViewAdapter's ItemModel (com.github.vivchar), because that library is not served
// by any registry reachable here.
package com.github.vivchar.rendererrecyclerviewadapter;

/**
 * An item of a {@link RendererRecyclerViewAdapter}; its type picks the {@link ViewRenderer} that shows it.
 */
public interface ItemModel {

    int getType();
}
