package net.ralvavan.noe.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Error body of a failed request: a list of messages, empty when none were sent.
 */
public class ApiErrors {

    private List<String> errors = new ArrayList<>();

    public List<String> getErrors() {
        return errors;
    }
}
