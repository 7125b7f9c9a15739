/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase). Writes change
 * the tree at once and return a completed Task; two references to one path are equal.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    private static long lastPushId;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, Collections.unmodifiableList(path), null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    @Override
    public String getKey() {
        return super.getKey();
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
            return child(String.format("-%016d", lastPushId));
        }
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).path, entry.getValue());
        }
        database.write(values);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Runs the handler on the current value and writes what it returns. When it throws, nothing is
     * written and onComplete is told that the transaction did not commit.
     */
    public void runTransaction(final Transaction.Handler handler) {
        DatabaseError error = null;
        try {
            MutableData data = handler.doTransaction(new MutableData(database.get(path))).data;
            database.write(path, data.getValue());
        } catch (RuntimeException e) {
            error = DatabaseError.fromException(e);
        }
        final DatabaseError databaseError = error;
        final DataSnapshot snapshot = new DataSnapshot(getKey(), database.get(path), null);
        database.post(null, () -> handler.onComplete(databaseError, databaseError == null, snapshot));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
