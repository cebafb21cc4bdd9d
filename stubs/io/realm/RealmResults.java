// Part of the in-memory stand-in for Realm Java (stubs/io/realm): live query results, evaluated anew on each
// read, so writes show in results fetched before them; iteration runs over a snapshot, as Realm's does.
package io.realm;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final RealmStore store;
    private final RealmQuery<E> query;

    RealmResults(RealmStore store, RealmQuery<E> query) {
        this.store = store;
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.run().get(index);
    }

    @Override
    public int size() {
        return query.run().size();
    }

    @Override
    public Iterator<E> iterator() {
        return query.run().iterator();
    }

    @Override
    public E first() {
        List<E> list = query.run();
        if (list.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return list.get(0);
    }

    @Override
    public E last() {
        List<E> list = query.run();
        if (list.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return list.get(list.size() - 1);
    }

    @Override
    public boolean deleteAllFromRealm() {
        List<E> list = query.run();
        for (E e : list) store.remove((RealmObject) e);
        return !list.isEmpty();
    }

    public void deleteFromRealm(int location) {
        store.remove((RealmObject) get(location));
    }

    public boolean isValid() {
        return true;
    }

    public boolean isLoaded() {
        return true;
    }
}
