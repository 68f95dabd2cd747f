/*
 * News-loading failure that adds nothing beyond the inherited message and errors.
 */
package net.ralvavan.noe.eventbus.network.news;

import net.ralvavan.noe.eventbus.network.BaseFailedEvent;

public class GetNewsFailedEvent extends BaseFailedEvent {
}
