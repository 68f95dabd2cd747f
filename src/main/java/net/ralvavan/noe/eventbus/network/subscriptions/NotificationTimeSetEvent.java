/*
 * Event that holds one boxed time value, which may be null, set at construction.
 */
package net.ralvavan.noe.eventbus.network.subscriptions;

@SuppressWarnings("ALL")

public class NotificationTimeSetEvent {

    public final Long time;

    public NotificationTimeSetEvent(Long time) {
        this.time = time;
    }
}
