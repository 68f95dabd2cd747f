/*
 * Carries the search results, already converted to VideoItem objects, from the raw JSON response.
 */
package net.ralvavan.noe.eventbus.network.search;

import java.util.List;

import net.ralvavan.noe.model.entity.video.VideoItem;

public class GetSearchResultsSuccessEvent {

    public final List<VideoItem> videos;

    public GetSearchResultsSuccessEvent(List<VideoItem> videos){
        this.videos = videos;
    }
}
