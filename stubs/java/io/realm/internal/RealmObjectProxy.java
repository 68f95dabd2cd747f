// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm.internal;

/**
 * The interface of Realm's generated proxies. The in-memory store makes no proxies: managed objects are the model
 * objects themselves, so nothing implements it.
 */
public interface RealmObjectProxy {

    /**
     * Realm's interface also declares realmGet$proxyState; this stub declares only this method.
     */
    void realm$injectObjectContext();
}
