/*
 * Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): a path with an optional
 * order (by key or by a child) and a start value.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;
    private final String startAt;

    Query(FirebaseDatabase database, List<String> path, String orderByChild, String startAt) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
        this.startAt = startAt;
    }

    String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Query orderByChild(String path) {
        return new Query(database, this.path, path, startAt);
    }

    public Query orderByKey() {
        return new Query(database, path, null, startAt);
    }

    public Query startAt(String value) {
        return new Query(database, path, orderByChild, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.register(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.register(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unregister(this, listener);
    }

    /** The value at this path, without the children that come before the start value. */
    Object view() {
        Object value = database.get(path);
        if (startAt == null || !(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> children = new TreeMap<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            Object sortValue = sortValue(child.getKey(), child.getValue());
            if (sortValue instanceof String && ((String) sortValue).compareTo(startAt) >= 0) {
                children.put(child.getKey(), child.getValue());
            }
        }
        return children.isEmpty() ? null : children;
    }

    /** Keys in this query's order: by the ordering child's value, then by key. */
    List<String> orderedKeys(Map<?, ?> children) {
        List<String> keys = new ArrayList<>();
        for (Object key : children.keySet()) {
            keys.add((String) key);
        }
        // Keys sort here as plain strings ("10" before "9"), where Firebase puts keys that parse
        // as 32-bit integers first, in numeric order. Ordering values of different types make this
        // comparison throw ClassCastException, where Firebase orders them by type.
        keys.sort(Comparator.comparing((String key) -> (Comparable) sortValue(key, children.get(key)),
                Comparator.nullsFirst(Comparator.naturalOrder())).thenComparing(key -> key));
        return keys;
    }

    private Object sortValue(String key, Object child) {
        if (orderByChild == null) {
            return key;
        }
        return child instanceof Map ? ((Map<?, ?>) child).get(orderByChild) : null;
    }
}
