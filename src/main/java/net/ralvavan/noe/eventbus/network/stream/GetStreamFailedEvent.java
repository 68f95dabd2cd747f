/*
 * Event type for a failed stream fetch; it adds nothing to its base failed event.
 */
package net.ralvavan.noe.eventbus.network.stream;

import net.ralvavan.noe.eventbus.network.BaseFailedEvent;

@SuppressWarnings("ALL")
public class GetStreamFailedEvent extends BaseFailedEvent {
}
