/*
 * Event that bundles a video item, its subscription and a Long named timeSooner. All three are set
 * once in the constructor and read through public final fields; the Long is boxed, so it may be
 * null.
 */
package net.ralvavan.noe.eventbus.network.subscriptions;

import net.ralvavan.noe.model.entity.subscription.Subscription;
import net.ralvavan.noe.model.entity.video.VideoItem;

@SuppressWarnings("ALL")

public class DownloadShowDetailEvent {

    public final VideoItem videoItem;

    public final Subscription subscription;

    public final Long timeSooner;

    public DownloadShowDetailEvent(VideoItem videoItem, Subscription subscription, Long timeSooner) {
        this.videoItem = videoItem;
        this.subscription = subscription;
        this.timeSooner = timeSooner;
    }
}
