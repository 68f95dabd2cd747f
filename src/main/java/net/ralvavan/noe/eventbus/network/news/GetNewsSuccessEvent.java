package net.ralvavan.noe.eventbus.network.news;

import java.util.List;

import net.ralvavan.noe.model.entity.video.VideoItem;

/**
 * Carries the news items loaded from the service.
 */
public class GetNewsSuccessEvent {

    public final List<VideoItem> newsList;

    public GetNewsSuccessEvent(List<VideoItem> newsList){
        this.newsList = newsList;
    }
}
