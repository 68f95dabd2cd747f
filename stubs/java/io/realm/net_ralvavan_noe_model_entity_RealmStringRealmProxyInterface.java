// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm;

/**
 * The accessor interface Realm generates for RealmString, which RealmString implements.
 */
public interface net_ralvavan_noe_model_entity_RealmStringRealmProxyInterface {

    String realmGet$value();

    void realmSet$value(String value);
}
