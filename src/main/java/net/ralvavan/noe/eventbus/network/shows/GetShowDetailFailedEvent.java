/*
 * Show-detail failure that adds nothing beyond the inherited message and errors.
 */
package net.ralvavan.noe.eventbus.network.shows;

import net.ralvavan.noe.eventbus.network.BaseFailedEvent;

public class GetShowDetailFailedEvent extends BaseFailedEvent {

}
