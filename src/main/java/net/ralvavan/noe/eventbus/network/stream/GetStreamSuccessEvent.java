/*
 * Event that carries the stream item fetched on success, exposed to subscribers as a public final
 * field.
 */
package net.ralvavan.noe.eventbus.network.stream;

import net.ralvavan.noe.model.entity.stream.StreamItem;

@SuppressWarnings("ALL")
public class GetStreamSuccessEvent {

    public final StreamItem stream;

    public GetStreamSuccessEvent(StreamItem stream) {
        this.stream = stream;
    }
}
