/*
 * Stand-in for Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): the value at one
 * path when an event was raised.
 */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;
    private final Query query;

    DataSnapshot(String key, Object value, Query query) {
        this.key = key;
        this.value = value;
        this.query = query;
    }

    public String getKey() {
        return key;
    }

    /**
     * Numbers convert to Double; a class with public fields and a no-argument constructor is
     * filled from the children of the same names.
     */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType == Double.class) {
            return valueType.cast(((Number) value).doubleValue());
        }
        if (valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        try {
            T object = valueType.getConstructor().newInstance();
            for (Field field : valueType.getFields()) {
                Object child = ((Map<?, ?>) value).get(field.getName());
                if (child instanceof Number && (field.getType() == double.class || field.getType() == Double.class)) {
                    child = ((Number) child).doubleValue();
                }
                if (child != null) {
                    field.set(object, child);
                }
            }
            return object;
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new RuntimeException("Can't convert " + value + " to " + valueType.getName(), e);
        }
    }

    /** Children in the order of the query that raised the event, or else in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Query order = query != null ? query : new Query(null, null, null, null);
            for (String childKey : order.orderedKeys(map)) {
                children.add(new DataSnapshot(childKey, map.get(childKey), null));
            }
        }
        return children;
    }
}
