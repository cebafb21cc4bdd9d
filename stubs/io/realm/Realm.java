// Stand-in for Realm Java (Realm's native library does not load on this JVM): an in-memory object store per
// Realm file of the app's files dir, with transactions, queries and primary keys, as the app's code calls it.
package io.realm;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    private static final Map<String, RealmStore> stores = new HashMap<>();
    private static Context context;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final RealmStore store;
    private boolean closed;

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (context == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        String path = new File(context.getFilesDir(), configuration.getRealmFileName()).getAbsolutePath();
        // Each call gives a new Realm over the one store kept per file path, so data lasts only
        // for the process; Realm Java caches an instance per thread and keeps data in the file.
        return new Realm(configuration, stores.computeIfAbsent(path, k -> new RealmStore()));
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> type) {
        checkOpen();
        return new RealmQuery<>(store, type);
    }

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    public void cancelTransaction() {
        store.cancel();
    }

    public boolean isInTransaction() {
        return !closed && store.inTransaction();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (RuntimeException e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        return store.insert(object, false);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkOpen();
        return store.insert(object, true);
    }

    /** Unmanaged copies, which stay readable once this Realm is closed. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        // Copies here are shallow, so linked objects and lists stay the stored ones, and an
        // unmanaged object is copied without complaint; Realm Java copies linked objects too and
        // throws IllegalArgumentException for input that is not a valid managed object.
        for (E object : objects) copies.add(store.detachedCopy(object));
        return copies;
    }

    public void delete(Class<? extends RealmModel> type) {
        checkOpen();
        store.removeAll(type);
    }

    public void deleteAll() {
        checkOpen();
        store.clear();
    }

    /** Reads here always see the latest commit, so there is nothing to refresh. */
    public void refresh() {
        checkOpen();
    }

    public boolean isClosed() {
        return closed;
    }

    /** Closing in a transaction cancels it, as Realm does. */
    public void close() {
        if (closed) return;
        if (store.inTransaction()) store.cancel();
        closed = true;
    }

    private void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed.");
    }

    public interface Transaction {
        void execute(Realm realm);
    }
}
