/*
 * Search failure that adds a result string, empty by default. withResult returns the base type, so
 * it must come last in a chain.
 */
package net.ralvavan.noe.eventbus.network.search;

import net.ralvavan.noe.eventbus.network.BaseFailedEvent;

public class GetSearchResultsFailedEvent extends BaseFailedEvent {
    public String result = "";

    public BaseFailedEvent withResult(String result){
        this.result = result;
        return this;
    }
}
