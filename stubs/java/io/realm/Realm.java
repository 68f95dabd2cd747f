// Stand-in for Realm (io.realm), because Realm's native library is built for Android devices only and cannot load
// on the JVM.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import io.realm.annotations.PrimaryKey;

/**
 * An in-memory Realm. Each model class has a table of stored objects, indexed by its {@link PrimaryKey} field;
 * the stored objects are the managed objects callers get and change. All access holds this instance's lock, and a
 * write transaction holds it until it commits, so background threads may use the same instance.
 */
public class Realm {

    private static Realm defaultInstance;
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> keys = new HashMap<>();
    /** Change listeners by observed object, and the observed objects' values when the transaction began. */
    private final Map<RealmObject, List<Listener>> observed = new IdentityHashMap<>();
    private final Map<RealmObject, List<Object>> before = new IdentityHashMap<>();
    private volatile Thread writer;

    public interface Transaction {
        void execute(Realm realm);
    }

    private static class Listener {
        final RealmObjectChangeListener<RealmObject> callback;
        final Looper looper;

        Listener(RealmObjectChangeListener<RealmObject> callback, Looper looper) {
            this.callback = callback;
            this.looper = looper;
        }
    }

    /**
     * Starts a fresh, empty store (nothing is kept on disk).
     */
    public static synchronized void init(Context context) {
        defaultInstance = new Realm();
    }

    public static synchronized Realm getDefaultInstance() {
        return defaultInstance;
    }

    /**
     * Nothing to release: the instance is shared and the store lives until the next {@link #init}.
     */
    public void close() {
    }

    public boolean isInTransaction() {
        return writer == Thread.currentThread();
    }

    /**
     * Runs the transaction holding the store, then tells the listeners of the objects it changed. A transaction
     * begun inside one of the same thread joins it. Changes are not rolled back when it throws.
     */
    public void executeTransaction(Transaction transaction) {
        List<Runnable> notices;
        synchronized (this) {
            if (isInTransaction()) {
                transaction.execute(this);
                return;
            }
            writer = Thread.currentThread();
            for (Map.Entry<RealmObject, List<Listener>> e : observed.entrySet()) {
                before.put(e.getKey(), values(e.getKey()));
            }
            try {
                transaction.execute(this);
            } finally {
                writer = null;
                notices = changes();
            }
        }
        for (Runnable notice : notices) {
            notice.run();
        }
    }

    /**
     * Runs the transaction at once on the calling thread, so its effect is in place when this returns.
     */
    public void executeTransactionAsync(Transaction transaction) {
        executeTransaction(transaction);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(this, type);
    }

    /**
     * Stores a copy of the object, or updates the stored object with the same primary key in place, and returns the
     * managed object. Nested objects and list elements are stored the same way in their own tables (a new row each
     * for classes without a primary key); a managed object of this Realm is returned as it is.
     */
    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWrite();
        return (E) copyIn(object, new IdentityHashMap<>());
    }

    /**
     * Returns a detached deep copy (lists and nested objects copied too) that is not managed.
     */
    @SuppressWarnings("unchecked")
    public synchronized <E extends RealmObject> E copyFromRealm(E object) {
        return (E) copyOut(object, new IdentityHashMap<>());
    }

    synchronized <E extends RealmObject> List<E> find(Class<E> type, Predicate<E> filter, Comparator<E> order) {
        List<E> found = new ArrayList<>();
        for (RealmObject o : table(type)) {
            if (filter.test(type.cast(o))) {
                found.add(type.cast(o));
            }
        }
        if (order != null) {
            found.sort(order);
        }
        return found;
    }

    /**
     * Deletes managed objects of this Realm, removing them from the lists and fields of the objects left.
     */
    synchronized void delete(Collection<? extends RealmObject> objects) {
        checkWrite();
        Set<RealmObject> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject o : objects) {
            if (o.realm == this && !o.deleted) {
                o.deleted = true;
                gone.add(o);
                Field key = primaryKey(o.getClass());
                if (key != null) {
                    keys(o.getClass()).remove(get(key, o));
                }
            }
        }
        for (List<RealmObject> table : tables.values()) {
            table.removeIf(gone::contains);
            for (RealmObject o : table) {
                for (Field f : fields(o.getClass())) {
                    Object value = get(f, o);
                    if (value instanceof List) {
                        ((List<?>) value).removeIf(gone::contains);
                    } else if (value != null && gone.contains(value)) {
                        set(f, o, null);
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    synchronized void addListener(RealmObject object, RealmObjectChangeListener<?> listener) {
        observed.computeIfAbsent(object, o -> new ArrayList<>())
                .add(new Listener((RealmObjectChangeListener<RealmObject>) listener, Looper.myLooper()));
    }

    synchronized void removeListener(RealmObject object, RealmObjectChangeListener<?> listener) {
        List<Listener> listeners = observed.get(object);
        if (listeners != null) {
            listeners.removeIf(l -> l.callback == listener);
        }
    }

    /**
     * The value of a model object's field, by its Java name.
     */
    static Object value(Object object, String name) {
        for (Field f : fields(object.getClass())) {
            if (f.getName().equals(name)) {
                return get(f, object);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + object.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private RealmObject copyIn(RealmObject object, Map<RealmObject, RealmObject> done) {
        if (object.realm == this && !object.deleted) {
            return object;
        }
        RealmObject copy = done.get(object);
        if (copy != null) {
            return copy;
        }
        Class<? extends RealmObject> type = object.getClass();
        Field key = primaryKey(type);
        Object id = key == null ? null : get(key, object);
        copy = key == null ? null : keys(type).get(id);
        if (copy == null) {
            copy = newInstance(type);
            copy.realm = this;
            table(type).add(copy);
            if (key != null) {
                keys(type).put(id, copy);
            }
        }
        done.put(object, copy);
        for (Field f : fields(type)) {
            Object value = convert(f, get(f, object), o -> copyIn(o, done));
            Object old = get(f, copy);
            // A managed list stays the same list object, so references to it see the update.
            if (value instanceof RealmList && old instanceof RealmList && old != value) {
                ((RealmList<Object>) old).clear();
                ((RealmList<Object>) old).addAll((RealmList<?>) value);
            } else {
                set(f, copy, value);
            }
        }
        return copy;
    }

    private RealmObject copyOut(RealmObject object, Map<RealmObject, RealmObject> done) {
        RealmObject copy = done.get(object);
        if (copy == null) {
            copy = newInstance(object.getClass());
            done.put(object, copy);
            for (Field f : fields(object.getClass())) {
                set(f, copy, convert(f, get(f, object), o -> copyOut(o, done)));
            }
        }
        return copy;
    }

    /**
     * Maps a field's value with {@code each} for model objects; a list (or a null RealmList) becomes a new
     * RealmList of mapped elements, and any other value stays as it is.
     */
    private static Object convert(Field f, Object value, UnaryOperator<RealmObject> each) {
        if (value instanceof RealmObject) {
            return each.apply((RealmObject) value);
        }
        if (!(value instanceof List) && !(value == null && f.getType() == RealmList.class)) {
            return value;
        }
        RealmList<Object> list = new RealmList<>();
        if (value != null) {
            for (Object e : (List<?>) value) {
                list.add(e instanceof RealmObject ? each.apply((RealmObject) e) : e);
            }
        }
        return list;
    }

    /**
     * Listener calls for the observed objects the transaction changed or deleted; each runs on its listener's
     * Looper, or at once on a thread without one.
     */
    private List<Runnable> changes() {
        List<Runnable> notices = new ArrayList<>();
        for (Map.Entry<RealmObject, List<Object>> e : before.entrySet()) {
            RealmObject o = e.getKey();
            boolean deleted = o.deleted;
            if (!deleted && e.getValue().equals(values(o))) {
                continue;
            }
            ObjectChangeSet changeSet = () -> deleted;
            for (Listener l : deleted ? observed.remove(o) : observed.get(o)) {
                Runnable call = () -> l.callback.onChange(o, changeSet);
                notices.add(l.looper == null ? call : () -> new Handler(l.looper).post(call));
            }
        }
        before.clear();
        return notices;
    }

    private static List<Object> values(RealmObject o) {
        List<Object> values = new ArrayList<>();
        for (Field f : fields(o.getClass())) {
            Object value = get(f, o);
            values.add(value instanceof List ? new ArrayList<>((List<?>) value) : value);
        }
        return values;
    }

    private void checkWrite() {
        if (!isInTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private List<RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private Map<Object, RealmObject> keys(Class<?> type) {
        return keys.computeIfAbsent(type, t -> new HashMap<>());
    }

    private static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /**
     * The stored fields of a model class and its superclasses below RealmObject (not static, transient or
     * synthetic).
     */
    private static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = t; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            return fields;
        });
    }

    private static RealmObject newInstance(Class<? extends RealmObject> type) {
        try {
            java.lang.reflect.Constructor<? extends RealmObject> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
