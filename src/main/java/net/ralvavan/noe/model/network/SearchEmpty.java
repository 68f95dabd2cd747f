package net.ralvavan.noe.model.network;

/**
 * The search answer when nothing matched: only the text to show.
 */
public class SearchEmpty {

    private String searchTxt;

    public String getSearchTxt() {
        return searchTxt;
    }
}
