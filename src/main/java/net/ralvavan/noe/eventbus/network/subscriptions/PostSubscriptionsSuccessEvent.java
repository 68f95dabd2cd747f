/*
 * Event with no data that signals a subscriptions post succeeded.
 */
package net.ralvavan.noe.eventbus.network.subscriptions;

@SuppressWarnings("ALL")

public class PostSubscriptionsSuccessEvent {

    public PostSubscriptionsSuccessEvent() {
    }
}
