// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The managed objects a query found, as they were when it ran (a snapshot, so deleting while iterating is safe).
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Deletes every object of the results from the Realm (inside a transaction); the results are then empty.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !rows.isEmpty();
        realm.delete(rows);
        rows.clear();
        return any;
    }
}
