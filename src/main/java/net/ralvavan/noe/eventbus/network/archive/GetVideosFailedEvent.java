/*
 * Video-list failure event that also records an int type set at construction.
 */
package net.ralvavan.noe.eventbus.network.archive;

import net.ralvavan.noe.eventbus.network.BaseFailedEvent;

public class GetVideosFailedEvent extends BaseFailedEvent{

    public final int type;

    public GetVideosFailedEvent(int type){
        this.type = type;
    }
}
