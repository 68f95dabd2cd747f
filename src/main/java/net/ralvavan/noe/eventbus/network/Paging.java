package net.ralvavan.noe.eventbus.network;

/**
 * Page and count sent with paged requests. Pages start at 0: the fragments treat page 0 as a new
 * list and nextPage() asks for the following one. 10 items fill more than a screen, so scrolling
 * can reach the end and load more.
 */
public class Paging {

    private static final int FIRST_PAGE = 0;
    private static final int DEFAULT_COUNT = 10;

    private int page = FIRST_PAGE;
    /**
     * There is no setter, so the count stays 10 for every page.
     */
    private int count = DEFAULT_COUNT;

    public int getPage() {
        return page;
    }

    public int getCount() {
        return count;
    }

    public void nextPage() {
        // This changes the object itself, so the same Paging must be kept to ask for the following
        // pages.
        page++;
    }
}
