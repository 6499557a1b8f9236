/*
 * Stand-in for Realm, written for this project: the served Realm runs only on Android devices (a
 * native engine and a build-time bytecode transform). This small store keeps the rows of each
 * model class keyed by its @PrimaryKey field, and each committed transaction writes them with Gson
 * to the file default.realm in the app's files folder, so they survive a restart of the app. Only
 * the members that the app calls are here.
 */
package io.realm;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Realm {

    private static final Gson GSON = new Gson();
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static Context s_context;

    private final RealmStore m_store;

    private Realm(RealmStore store) {
        m_store = store;
    }

    public static void init(Context context) {
        s_context = context.getApplicationContext();
    }

    static File defaultFile() {
        if (s_context == null) {
            throw new IllegalStateException("Call Realm.init(Context) first");
        }
        return new File(s_context.getFilesDir(), "default.realm");
    }

    /**
     * All instances of one file share its rows.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        synchronized (STORES) {
            String path = configuration.getFile().getAbsolutePath();
            RealmStore store = STORES.get(path);
            if (store == null) {
                store = new RealmStore(configuration);
                STORES.put(path, store);
            }
            return new Realm(store);
        }
    }

    /**
     * Blocks while another thread has a write transaction open on the same file.
     */
    public void beginTransaction() {
        // The lock is reentrant, so a nested call on the same thread succeeds here, where Realm
        // throws IllegalStateException.
        m_store.lock();
    }

    public void commitTransaction() {
        try {
            m_store.save(GSON);
        } finally {
            m_store.unlock();
        }
    }

    /**
     * Committed rows are already in the file, so there is nothing to release.
     */
    public void close() {
    }

    /**
     * Unlike Realm, which throws when a row with this primary key exists or no write transaction
     * is open, this stub silently replaces the row and checks for no transaction.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            Field key = primaryKeyField(clazz);
            key.set(object, primaryKeyValue);
            m_store.table(clazz).put(primaryKeyValue, object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " can't be created", e);
        }
    }

    /**
     * Stores a copy of the object, replacing the row with the same primary key, and returns it.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E copy = copyFromRealm(object);
        m_store.table(object.getClass()).put(RealmQuery.valueOf(copy, primaryKeyField(object.getClass()).getName()), copy);
        return copy;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(m_store.table(clazz).values());
    }

    /**
     * A detached copy, which later changes to the stored row don't reach.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Realm throws IllegalArgumentException for an object it does not manage, but this stub
        // copies any object.
        return (E) GSON.fromJson(GSON.toJsonTree(object), object.getClass());
    }

    static Field primaryKeyField(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(clazz + " has no @PrimaryKey field");
    }
}
