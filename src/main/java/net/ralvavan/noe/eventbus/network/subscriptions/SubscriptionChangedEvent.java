/*
 * Event saying a subscription changed, with a flag for whether the change came from a video and
 * the id that changed.
 */
package net.ralvavan.noe.eventbus.network.subscriptions;

@SuppressWarnings("ALL")

public class SubscriptionChangedEvent {

    public final boolean videoChanged;
    public final String changedId;

    public SubscriptionChangedEvent(boolean fromVideo, String id) {
        this.videoChanged = fromVideo;
        this.changedId = id;
    }
}
