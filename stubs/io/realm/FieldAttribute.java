/*
 * Stand-in for Realm's FieldAttribute (see Realm).
 */
package io.realm;

public enum FieldAttribute {
    PRIMARY_KEY
}
