/*
 * Realm record of one subscribed serial, keyed by serial id, with a millisecond lead time for its
 * warnings.
 */
package net.ralvavan.noe.model.entity.subscription;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SubscribedSerial extends RealmObject {
    @PrimaryKey
    private String serialId;
    /**
     * This is a boxed Long, so it can be null. Any caller that unboxes it must handle that case.
     */
    private Long warnSoonerInMilis;

    /**
     * Public no-argument constructor, which Realm needs to create instances itself.
     */
    public SubscribedSerial() {
    }

    public SubscribedSerial(String serialId, Long warnSoonerInMilis) {
        this.serialId = serialId;
        this.warnSoonerInMilis = warnSoonerInMilis;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public Long getWarnSoonerInMilis() {
        return warnSoonerInMilis;
    }

    public void setWarnSoonerInMilis(Long warnSoonerInMilis) {
        this.warnSoonerInMilis = warnSoonerInMilis;
    }
}
