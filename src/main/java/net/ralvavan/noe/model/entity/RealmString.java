/*
 * Wraps one String as a Realm object so it can be stored through Realm. All reads and writes go
 * through the realmGet$value and realmSet$value accessors of the proxy interface.
 */
package net.ralvavan.noe.model.entity;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.net_ralvavan_noe_model_entity_RealmStringRealmProxyInterface;

public class RealmString extends RealmObject implements net_ralvavan_noe_model_entity_RealmStringRealmProxyInterface {
    private String value;

    /**
     * Reads through realmGet$value rather than the field, so a subclass that overrides the
     * accessor returns its stored value.
     */
    public String getValue() {
        return realmGet$value();
    }

    public void setValue(String val) { realmSet$value(val); }

    public RealmString() {
        // Only instances that implement RealmObjectProxy get an object context injected. An
        // instance built directly with new keeps its value in the plain field.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RealmString(String value) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$value(value);
    }

    @Override
    public String realmGet$value() {
        return value;
    }

    @Override
    public void realmSet$value(String value) {
        this.value = value;
    }
}
