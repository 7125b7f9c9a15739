/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which the
 * registry does not serve and whose servers cannot be reached from here. One in-process tree of
 * values; listeners are told of every change below their path on the main looper.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final List<String> CONNECTED = Arrays.asList(".info", "connected");
    private static FirebaseDatabase instance;

    /** Nested maps in key order, never changed in place, so a snapshot keeps what it was given. */
    private Object root = put(null, CONNECTED, 0, true);
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Values live as long as the process does, so there is nothing to turn on. */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Sets ".info/connected" to false; reads and writes go on locally. */
    public void goOffline() {
        write(CONNECTED, false);
    }

    public void goOnline() {
        write(CONNECTED, true);
    }

    Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void write(List<String> path, Object value) {
        write(Collections.singletonMap(path, value));
    }

    /** Makes all the changes, then tells the listeners, so none sees half of them. */
    void write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> value : values.entrySet()) {
            root = put(root, value.getKey(), 0, normalize(value.getValue()));
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            Object now = registration.query.view();
            if (!Objects.equals(now, registration.last)) {
                deliver(registration, registration.last, now);
            }
        }
    }

    void register(Query query, Object listener) {
        Registration registration = new Registration(query, listener);
        registrations.add(registration);
        deliver(registration, null, query.view());
    }

    void unregister(Query query, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.path.equals(query.path)) {
                registration.active = false;
                registrations.remove(registration);
            }
        }
    }

    /** Posts the events that take a listener from old to now: a value event, or child events. */
    private void deliver(final Registration registration, Object old, Object now) {
        registration.last = now;
        final Query query = registration.query;
        if (registration.listener instanceof ValueEventListener) {
            final DataSnapshot snapshot = new DataSnapshot(query.getKey(), now, query);
            post(registration, () -> ((ValueEventListener) registration.listener).onDataChange(snapshot));
            return;
        }
        final ChildEventListener listener = (ChildEventListener) registration.listener;
        final Map<?, ?> before = old instanceof Map ? (Map<?, ?>) old : Collections.emptyMap();
        final Map<?, ?> after = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
        for (String key : query.orderedKeys(before)) {
            if (!after.containsKey(key)) {
                final DataSnapshot snapshot = new DataSnapshot(key, before.get(key), null);
                post(registration, () -> listener.onChildRemoved(snapshot));
            }
        }
        String previous = null;
        for (String key : query.orderedKeys(after)) {
            final DataSnapshot snapshot = new DataSnapshot(key, after.get(key), null);
            final String previousKey = previous;
            if (!before.containsKey(key)) {
                post(registration, () -> listener.onChildAdded(snapshot, previousKey));
            } else if (!before.get(key).equals(after.get(key))) {
                post(registration, () -> listener.onChildChanged(snapshot, previousKey));
            }
            previous = key;
        }
    }

    void post(final Registration registration, final Runnable event) {
        mainHandler.post(() -> {
            if (registration == null || registration.active) {
                event.run();
            }
        });
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, ?>) node) : new TreeMap<>();
        Object child = put(map.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            map.remove(path.get(index));
        } else {
            map.put(path.get(index), child);
        }
        return map.isEmpty() ? null : map;
    }

    /**
     * Maps become key-ordered trees without empty branches, and a whole number comes back as a
     * Long, as the real database returns it (11.0 is read as 11L); other values are kept as given.
     */
    private static Object normalize(Object value) {
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Object tree = null;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            tree = put(tree, Collections.singletonList(entry.getKey().toString()), 0, normalize(entry.getValue()));
        }
        return tree;
    }

    static final class Registration {
        final Query query;
        final Object listener;
        Object last;
        boolean active = true;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
