/*
 * Carries the VideoItem list loaded for one group id, fixed at construction, to subscribers.
 */
package net.ralvavan.noe.eventbus.network.shows;

import java.util.List;

import net.ralvavan.noe.model.entity.video.VideoItem;

public class GetShowsByGroupIdSuccessEvent {

    public final List<VideoItem> videos;

    public GetShowsByGroupIdSuccessEvent(List<VideoItem> videos){
        this.videos = videos;
    }
}
