/*
 * Carries the VideoItem list loaded for one show id, fixed at construction, to subscribers.
 */
package net.ralvavan.noe.eventbus.network.shows;

import java.util.List;

import net.ralvavan.noe.model.entity.video.VideoItem;

public class GetShowsByIdSuccessEvent {

    public final List<VideoItem> shows;

    public GetShowsByIdSuccessEvent(List<VideoItem> shows){
        this.shows = shows;
    }
}
