// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm;

import java.util.Collections;

/**
 * Base class of the model classes. An instance is managed when it is the stored object of a Realm (returned by a
 * query or by copyToRealmOrUpdate); the fields below are transient so Gson and the store's copying skip them.
 */
public abstract class RealmObject {

    transient Realm realm;
    transient boolean deleted;

    public final boolean isManaged() {
        return realm != null;
    }

    /**
     * An unmanaged object is always valid; a managed one until it is deleted.
     */
    public final boolean isValid() {
        return !deleted;
    }

    /**
     * Deletes this managed object, inside a transaction; links to it in other objects are cleared.
     */
    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm.");
        }
        realm.delete(Collections.singletonList(this));
    }

    /**
     * Observes this managed object; the listener runs on this thread's Looper after each commit that changed or
     * deleted it.
     */
    public final <E extends RealmObject> void addChangeListener(RealmObjectChangeListener<E> listener) {
        // An unmanaged object has no realm here, so this throws NullPointerException, unlike
        // Realm, which throws IllegalArgumentException.
        realm.addListener(this, listener);
    }

    /**
     * Stops the listener from observing this managed object.
     */
    public final <E extends RealmObject> void removeChangeListener(RealmObjectChangeListener<E> listener) {
        realm.removeListener(this, listener);
    }
}
