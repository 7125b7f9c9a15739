/*
 * Stand-in for Realm's OrderedCollectionChangeSet (see Realm). The project reads none of it; the
 * stand-in hands its listeners null.
 */
package io.realm;

public interface OrderedCollectionChangeSet {
}
