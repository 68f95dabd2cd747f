/*
 * Carries a loaded video list plus the same int type that GetVideosFailedEvent has, so subscribers
 * can match either outcome to one request kind.
 */
package net.ralvavan.noe.eventbus.network.archive;

import java.util.List;

import net.ralvavan.noe.model.entity.video.VideoItem;

public class GetVideosSuccessEvent {

    public final List<VideoItem> videos;
    public final int type;

    public GetVideosSuccessEvent(List<VideoItem> videos,
                                 int type){
        this.videos = videos;
        this.type = type;
    }
}
