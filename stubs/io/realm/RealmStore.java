// Part of the in-memory stand-in for Realm Java (stubs/io/realm): the objects of one Realm file, kept for the
// life of the process, with one writer at a time and rollback of a cancelled transaction.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private final Map<Class<?>, List<RealmObject>> objects = new LinkedHashMap<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private Map<Class<?>, List<RealmObject>> savedLists;
    private Map<RealmObject, Object[]> savedFields;

    synchronized List<RealmObject> all(Class<?> type) {
        return new ArrayList<>(objects.getOrDefault(type, new ArrayList<>()));
    }

    synchronized boolean contains(RealmObject object) {
        List<RealmObject> list = objects.get(object.getClass());
        if (list == null) return false;
        for (RealmObject o : list) if (o == object) return true;
        return false;
    }

    void begin() {
        // A second begin on the same thread succeeds here and takes a new snapshot; Realm Java
        // throws IllegalStateException when a write transaction is already open on that thread.
        writeLock.lock();
        synchronized (this) {
            savedLists = new HashMap<>();
            savedFields = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<RealmObject>> e : objects.entrySet()) {
                savedLists.put(e.getKey(), new ArrayList<>(e.getValue()));
                for (RealmObject o : e.getValue()) savedFields.put(o, read(o));
            }
        }
    }

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void commit() {
        checkInTransaction();
        synchronized (this) {
            savedLists = null;
            savedFields = null;
        }
        writeLock.unlock();
    }

    void cancel() {
        checkInTransaction();
        synchronized (this) {
            for (List<RealmObject> list : objects.values()) for (RealmObject o : list) o.realmStore = null;
            objects.clear();
            objects.putAll(savedLists);
            for (Map.Entry<RealmObject, Object[]> e : savedFields.entrySet()) {
                write(e.getKey(), e.getValue());
                e.getKey().realmStore = this;
            }
            savedLists = null;
            savedFields = null;
        }
        writeLock.unlock();
    }

    void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    @SuppressWarnings("unchecked")
    synchronized <E> E insert(E model, boolean update) {
        checkInTransaction();
        if (!(model instanceof RealmObject)) throw new IllegalArgumentException("Not a RealmObject: " + model);
        RealmObject object = (RealmObject) model;
        if (object.realmStore == this) return model;
        List<RealmObject> list = objects.computeIfAbsent(object.getClass(), k -> new ArrayList<>());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            Object value = get(key, object);
            for (RealmObject existing : list) {
                if (Objects.equals(get(key, existing), value)) {
                    if (!update) {
                        throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + value);
                    }
                    write(existing, read(object));
                    return (E) existing;
                }
            }
        }
        RealmObject copy = newInstance(object.getClass());
        // Field values are copied as references, so a linked object or list stays the caller's
        // own; Realm Java copies linked objects into the Realm as well.
        write(copy, read(object));
        // Managed copies are plain objects, so setting their fields outside a transaction or from
        // another thread changes the store at once and throws nothing, where Realm Java throws
        // IllegalStateException.
        copy.realmStore = this;
        list.add(copy);
        return (E) copy;
    }

    /** An unmanaged copy, as copyFromRealm gives. */
    @SuppressWarnings("unchecked")
    synchronized <E> E detachedCopy(E model) {
        RealmObject copy = newInstance(((RealmObject) model).getClass());
        write(copy, read((RealmObject) model));
        return (E) copy;
    }

    synchronized void remove(RealmObject object) {
        checkInTransaction();
        List<RealmObject> list = objects.get(object.getClass());
        if (list != null) list.removeIf(o -> o == object);
        object.realmStore = null;
    }

    synchronized void removeAll(Class<?> type) {
        checkInTransaction();
        List<RealmObject> list = objects.remove(type);
        if (list != null) for (RealmObject o : list) o.realmStore = null;
    }

    synchronized void clear() {
        checkInTransaction();
        for (Class<?> type : new ArrayList<>(objects.keySet())) removeAll(type);
    }

    static Object value(Object object, String fieldName) {
        for (Class<?> c = object.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                return get(f, object);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' not found in " + object.getClass().getName());
    }

    private static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    private static List<Field> fields(Class<?> type) {
        List<Field> out = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isAnnotationPresent(Ignore.class)) continue;
                f.setAccessible(true);
                out.add(f);
            }
        }
        return out;
    }

    private static Object[] read(RealmObject object) {
        List<Field> fields = fields(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) values[i] = get(fields.get(i), object);
        return values;
    }

    private static void write(RealmObject object, Object[] values) {
        List<Field> fields = fields(object.getClass());
        try {
            for (int i = 0; i < values.length; i++) fields.get(i).set(object, values[i]);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static RealmObject newInstance(Class<? extends RealmObject> type) {
        try {
            java.lang.reflect.Constructor<? extends RealmObject> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("A RealmObject needs a no-arg constructor: " + type.getName(), e);
        }
    }
}
