/*
 * Event for a failed subscriptions post; all of its data comes from the base failed event.
 */
package net.ralvavan.noe.eventbus.network.subscriptions;

import net.ralvavan.noe.eventbus.network.BaseFailedEvent;

@SuppressWarnings("ALL")

public class PostSubscriptionsFailedEvent extends BaseFailedEvent {
}
