/*
 * Schedule-loading failure that adds nothing beyond the inherited message and errors.
 */
package net.ralvavan.noe.eventbus.network.schedule;

import net.ralvavan.noe.eventbus.network.BaseFailedEvent;

public class GetScheduleFailedEvent extends BaseFailedEvent {
}
