package net.ralvavan.noe.view.recycler;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Requests the next or previous day when a horizontal list nears either end; loading blocks repeat
 * requests until the item count grows.
 */
public abstract class EndlessDayListener extends RecyclerView.OnScrollListener {

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private boolean scrolledRight = true;
    private int visibleThreshold = 2; // The minimum amount of items to have beyond your current scroll position before loading more.
    private int lastVisible = 0;
    private int firstVisible = 0;
    private int visibleItemCount = 0, totalItemCount = 0;
    private LinearLayoutManager layoutManager;

    public EndlessDayListener(@NonNull LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Any dx of zero or less is handled as a leftward scroll, including a zero-distance scroll
        // event.
        if (dx > 0) {//check for scroll right
            // Turning from left to right clears a pending left load, so the right end can still
            // ask for a new day.
            if (loading&&!scrolledRight){
                loading=false;
            }
            scrolledRight = true;
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            lastVisible = layoutManager.findLastVisibleItemPosition();


            if (loading) {
                // A load counts as done only once the item count exceeds the count seen after the
                // previous load.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            // Fires when the last visible position plus the threshold reaches the unseen
            // remainder, e.g. 20 items, 5 on screen, last visible 13: 15 <= 15.
            if (!loading && (totalItemCount - visibleItemCount) <= (lastVisible + visibleThreshold)) {
                // End has been reached
                Log.i("InfiniteScrollListener", "End reached");

                newDay(true);
                loading = true;
            }
        } else {//check for scroll left
            // Turning from right to left clears a pending right load, so the start can still ask
            // for a new day.
            if (loading&&scrolledRight){
                loading=false;
            }
            scrolledRight = false;
            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisible = layoutManager.findFirstVisibleItemPosition();

            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            Log.d("Endless", "LastVisible " + (firstVisible - visibleThreshold));
            Log.d("Endless", "loading " + loading);
            // Fires while the first visible position is below the threshold, i.e. within the first
            // two items.
            if (!loading && (firstVisible - visibleThreshold < 0)) {
                loading = true;
                newDay(false);
            }
        }
    }

    /**
     * next is true for the day after the current one, false for the day before.
     */
    public abstract void newDay(boolean next);
}
