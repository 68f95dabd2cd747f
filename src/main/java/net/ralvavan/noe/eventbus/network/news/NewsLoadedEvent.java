/*
 * Field-less marker event, whose only information is that it was posted.
 */
package net.ralvavan.noe.eventbus.network.news;

public class NewsLoadedEvent {

    public NewsLoadedEvent() {

    }
}
