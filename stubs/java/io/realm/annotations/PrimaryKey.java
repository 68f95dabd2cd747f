// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field whose value identifies a stored object; copyToRealmOrUpdate replaces the object with the same value.
 * Kept at run time, because the in-memory store finds it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
