/*
 * Stand-in for Realm's RealmObjectSchema (see Realm). The stand-in's objects are plain Java
 * objects, so their fields need no record.
 */
package io.realm;

public class RealmObjectSchema {

    RealmObjectSchema() {
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        return this;
    }
}
