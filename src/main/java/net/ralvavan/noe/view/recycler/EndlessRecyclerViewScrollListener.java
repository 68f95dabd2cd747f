package net.ralvavan.noe.view.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener that requests the next page when the list is scrolled near its end.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * With 3, loading starts once the last visible position plus 3 exceeds the item count, e.g. 20
     * items and last visible 18.
     */
    private int mVisibleThreshold = 3; // The minimum amount of items after the current scroll position before loading more
    private int mCurrentPage = 0; // The current offset index of data you have loaded
    private int mPreviousTotalItemCount = 0; // The total number of items in the dataset after the last load
    private boolean mLoading = true; // True if we are still waiting for the last set of data to load.
    private int mStartingPageIndex = 0; // Sets the starting page index
    LinearLayoutManager mLayoutManager;

    /**
     * Instantiates a new Endless recycler view scroll listener.
     *
     * @param layoutManager the layout manager
     */
    public EndlessRecyclerViewScrollListener(final LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = mLayoutManager.getItemCount();

        // A shrinking item count means the list was reset, so paging restarts from the starting
        // page.
        if (totalItemCount < mPreviousTotalItemCount) {
            mCurrentPage = mStartingPageIndex;
            mPreviousTotalItemCount = totalItemCount;
            // An emptied list waits for its first load before it can ask for more.
            if (totalItemCount == 0) {
                mLoading = true;
            }
        }

        if (mLoading && (totalItemCount > mPreviousTotalItemCount)) {
            mLoading = false;
            mPreviousTotalItemCount = totalItemCount;
        }

        if (!mLoading && (lastVisibleItemPosition + mVisibleThreshold) > totalItemCount) {
            // The page number is raised before the call, so the first request passes page 1.
            onLoadMore(++mCurrentPage, totalItemCount);
            mLoading = true;
        }
    }

    /**
     * Called when the next page should be loaded.
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
