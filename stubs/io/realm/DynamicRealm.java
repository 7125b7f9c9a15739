/*
 * Stand-in for Realm's DynamicRealm (see Realm): the store as a migration sees it.
 */
package io.realm;

public class DynamicRealm extends BaseRealm {

    DynamicRealm(Realm.Store store) {
        super(store);
    }
}
