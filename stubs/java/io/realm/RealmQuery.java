// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * A query over one class's stored objects. Field names are the Java field names of the model class; conditions are
 * joined with AND.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> type;
    private Predicate<E> filter = e -> true;
    private Comparator<E> order;

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return where(field, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return where(field, v -> Objects.equals(v, value));
    }

    /**
     * Case-sensitive substring match; null never matches.
     */
    public RealmQuery<E> contains(String field, String value) {
        return where(field, v -> v != null && ((String) v).contains(value));
    }

    public RealmQuery<E> isNotNull(String field) {
        return where(field, Objects::nonNull);
    }

    public RealmQuery<E> and() {
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        Comparator<E> byField = Comparator.comparing(e -> (Comparable) Realm.value(e, field),
                Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sort == Sort.DESCENDING ? byField.reversed() : byField;
        return this;
    }

    public E findFirst() {
        List<E> found = realm.find(type, filter, order);
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        // These results are a fixed list, unlike Realm's, which update themselves after later
        // commits.
        return new RealmResults<>(realm, realm.find(type, filter, order));
    }

    private RealmQuery<E> where(String field, Predicate<Object> test) {
        filter = filter.and(e -> test.test(Realm.value(e, field)));
        return this;
    }
}
