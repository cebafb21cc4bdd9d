package com.rentedex.cmp.m3_base.db.module;

import io.realm.annotations.RealmModule;

/** The app's default Realm: every Realm object of the app. */
@RealmModule(allClasses = true)
public class CMPDefaultRealmModule {
}
