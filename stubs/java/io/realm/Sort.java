// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm;

/**
 * Sort order of a query; nulls come first in ascending order and last in descending order.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
