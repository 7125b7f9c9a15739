/*
 * Stand-in for Realm's RealmObject (see Realm): the stored objects are the ones the app holds.
 */
package io.realm;

public abstract class RealmObject {
    transient Realm.Store store;

    public final void deleteFromRealm() {
        store.objects.remove(this);
        store = null;
    }
}
