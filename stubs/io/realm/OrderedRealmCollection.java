// Stand-in for Realm Java's OrderedRealmCollection, for the in-memory Realm of stubs/io/realm.
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    E first();

    E last();

    boolean deleteAllFromRealm();
}
