/*
 * Field-less marker event, whose only information is that it was posted.
 */
package net.ralvavan.noe.eventbus.network.player;

public class QualityButtonClickedEvent {

    public QualityButtonClickedEvent() {

    }
}
