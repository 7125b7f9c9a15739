/*
 * Stand-in for Realm's RealmQuery (see Realm).
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<Field> fields = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /**
     * Only String values are taken here, and a field of another type simply never matches. Realm
     * has an overload for each type and rejects a value whose type does not fit the field.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            fields.add(field);
            values.add(value);
            return this;
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found", e);
        }
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        results.load(find());
        return results;
    }

    /** The results are empty and not loaded until a later loop of the main looper. */
    public RealmResults<E> findAllAsync() {
        final RealmResults<E> results = new RealmResults<>();
        new Handler(Looper.getMainLooper()).post(() -> results.load(find()));
        return results;
    }

    private List<E> find() {
        List<E> found = new ArrayList<>();
        for (RealmObject object : store.objects) {
            if (object.getClass() == clazz && matches(object)) {
                found.add(clazz.cast(object));
            }
        }
        return found;
    }

    private boolean matches(RealmObject object) {
        for (int i = 0; i < fields.size(); i++) {
            if (!values.get(i).equals(Realm.read(fields.get(i), object))) {
                return false;
            }
        }
        return true;
    }
}
