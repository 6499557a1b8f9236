/*
 * Part of the Realm stand-in (see Realm.java): the base of the stored model classes.
 */
package io.realm;

/**
 * Empty here, unlike Realm's RealmObject, which has methods such as isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
