/*
 * Base of the failure events. It has a message and an error list, empty by default, set through
 * with-methods that return this for chaining.
 */
package net.ralvavan.noe.eventbus.network;

import java.util.ArrayList;
import java.util.List;

public class BaseFailedEvent {
    public String message = "";
    public List<String> errors = new ArrayList<>();

    public BaseFailedEvent withMessage(String message){
        this.message = message;
        return this;
    }

    public BaseFailedEvent withErrors(List<String> errors){
        this.errors = errors;
        return this;
    }
}
