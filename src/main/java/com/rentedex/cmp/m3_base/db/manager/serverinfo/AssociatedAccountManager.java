package com.rentedex.cmp.m3_base.db.manager.serverinfo;

import com.rentedex.cmp.m3_base.db.object.AssociatedAccountRealmObject;

import io.realm.Realm;

/** Servers linked into one group (associated accounts), stored by their server keys. */
public class AssociatedAccountManager {
    /** Called when the user changes; the groups are read from storage on each use, so nothing is held. */
    public static void reset() {
    }

    /** A server's key changed (its address did): its group entries follow it. */
    public static void updateAssociatedAccountOfServerKeyToNewKey(String oldKey, String newKey) {
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            for (AssociatedAccountRealmObject o : realm.where(AssociatedAccountRealmObject.class).equalTo("localServerId", oldKey).findAll()) {
                o.setLocalServerId(newKey);
            }
            realm.commitTransaction();
        } finally {
            realm.close();
        }
    }
}
