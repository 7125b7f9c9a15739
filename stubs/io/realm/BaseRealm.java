/*
 * Stand-in for Realm's BaseRealm (see Realm): what Realm and DynamicRealm share.
 */
package io.realm;

public abstract class BaseRealm {
    final Realm.Store store;

    BaseRealm(Realm.Store store) {
        this.store = store;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(store);
    }

    /** The stores live as long as the process, so an instance holds nothing to release. */
    public void close() {
    }
}
