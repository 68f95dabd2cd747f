/*
 * Realm object that stores ids of scheduled notifications. It has no primary key, so several such
 * objects may exist side by side.
 */
package net.ralvavan.noe.model.entity.subscription;

import io.realm.RealmList;
import io.realm.RealmObject;

public class ScheduledNotificationIds extends RealmObject {

    private RealmList<Integer> ids;

    public ScheduledNotificationIds() {
    }

    public RealmList<Integer> getIds() {
        return ids;
    }

    public void setIds(RealmList<Integer> ids) {
        this.ids = ids;
    }
}
