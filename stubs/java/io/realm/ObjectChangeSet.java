// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm;

/**
 * What happened to an observed object in the transaction that committed.
 */
public interface ObjectChangeSet {

    /**
     * True when the object was deleted; it is then no longer valid.
     */
    boolean isDeleted();
}
