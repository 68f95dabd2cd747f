/*
 * Realm record of one user's subscriptions: a user id plus separate lists of string ids for unique
 * items, serials, shows and programs. The constructor always sets the primary key to 0, so only
 * one Subscription row can exist.
 */
package net.ralvavan.noe.model.entity.subscription;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Subscription extends RealmObject {
    @PrimaryKey
    private int id;
    private String userId;
    private RealmList<String> uniqueIds;
    private RealmList<String> serialIds;
    private RealmList<String> showIds;
    private RealmList<String> programIds;

    public Subscription() {
        id = 0;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public RealmList<String> getUniqueIds() {
        return uniqueIds;
    }

    public void setUniqueIds(RealmList<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public RealmList<String> getSerialIds() {
        return serialIds;
    }

    public void setSerialIds(RealmList<String> serialIds) {
        this.serialIds = serialIds;
    }

    public RealmList<String> getShowIds() {
        return showIds;
    }

    public void setShowIds(RealmList<String> showIds) {
        this.showIds = showIds;
    }

    public RealmList<String> getProgramIds() {
        // Unlike the other list getters, this one replaces a null field with a new empty
        // RealmList, so callers can add program ids without checking for null.
        if (programIds == null) {
            programIds = new RealmList<>();
        }
        return programIds;
    }

    public void setProgramIds(RealmList<String> programIds) {
        this.programIds = programIds;
    }
}
