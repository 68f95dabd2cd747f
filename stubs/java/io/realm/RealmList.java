// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a model object. In a managed object it holds managed objects (or plain values) and is never null.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
