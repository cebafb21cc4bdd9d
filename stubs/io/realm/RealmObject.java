// Stand-in for Realm Java's RealmObject, for the in-memory Realm of stubs/io/realm.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store that holds this object; null while it is unmanaged. Transient so Gson leaves it out. */
    transient RealmStore realmStore;

    public final void deleteFromRealm() {
        if (realmStore == null) throw new IllegalStateException("This object is not managed by a Realm");
        realmStore.remove(this);
    }

    public final boolean isManaged() {
        return realmStore != null;
    }

    public final boolean isValid() {
        return realmStore == null || realmStore.contains(this);
    }
}
