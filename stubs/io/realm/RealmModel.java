// Stand-in for Realm Java's RealmModel: the in-memory Realm of stubs/io/realm stores any such object.
package io.realm;

public interface RealmModel {
}
