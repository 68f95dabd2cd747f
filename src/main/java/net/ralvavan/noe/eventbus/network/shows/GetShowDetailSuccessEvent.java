/*
 * Carries a loaded show-detail VideoItem together with a DownloadShowDetailEvent, both fixed at
 * construction. A subscriber thus receives the detail and the accompanying download event in a
 * single object.
 */
package net.ralvavan.noe.eventbus.network.shows;

import net.ralvavan.noe.eventbus.network.subscriptions.DownloadShowDetailEvent;
import net.ralvavan.noe.model.entity.video.VideoItem;

public class GetShowDetailSuccessEvent {

    public final VideoItem video;
    public final DownloadShowDetailEvent event;

    public GetShowDetailSuccessEvent(VideoItem video, DownloadShowDetailEvent event){
        this.video = video;
        this.event = event;
    }
}
