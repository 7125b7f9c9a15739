/*
 * Stand-in for Realm's RealmSchema (see Realm): the names of the classes a store holds.
 */
package io.realm;

public class RealmSchema {
    private final Realm.Store store;

    RealmSchema(Realm.Store store) {
        this.store = store;
    }

    public boolean contains(String className) {
        return store.classes.contains(className);
    }

    public RealmObjectSchema create(String className) {
        store.classes.add(className);
        return new RealmObjectSchema();
    }
}
