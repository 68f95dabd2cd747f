package net.ralvavan.noe.model.entity.subscription;

import java.util.List;

/**
 * Body of the subscribed POST: the user and the ids of the subscribed shows and serials.
 */
public class SubscriptionUpload {

    private String userId;
    private List<String> showIds;
    private List<String> serialIds;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setShowIds(List<String> showIds) {
        this.showIds = showIds;
    }

    public void setSerialIds(List<String> serialIds) {
        this.serialIds = serialIds;
    }
}
