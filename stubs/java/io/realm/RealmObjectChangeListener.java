// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm;

/**
 * Told when a transaction that changed or deleted the observed object commits.
 */
public interface RealmObjectChangeListener<T extends RealmObject> {

    void onChange(T object, ObjectChangeSet changeSet);
}
