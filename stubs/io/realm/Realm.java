/*
 * Stand-in for Realm (io.realm:realm-android-library), whose library holds only Android-ABI native
 * code and cannot load on the JVM. An in-process object store per file under the app's files
 * directory: each store records its schema version and the classes it holds, and a store opened
 * with a configuration of a higher version is migrated first.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm extends BaseRealm {
    private static final Map<String, Store> stores = new HashMap<>();
    private static File directory;
    private static RealmConfiguration defaultConfiguration;

    private Realm(Store store) {
        super(store);
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        directory = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return getInstance(defaultConfiguration);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        String file = new File(directory, configuration.getRealmFileName()).getPath();
        Store store = stores.get(file);
        if (store == null) {
            store = new Store(configuration.getSchemaVersion());
            stores.put(file, store);
        } else if (store.version < configuration.getSchemaVersion()) {
            if (configuration.getMigration() != null) {
                configuration.getMigration().migrate(new DynamicRealm(store), store.version, configuration.getSchemaVersion());
            }
            store.version = configuration.getSchemaVersion();
        }
        return new Realm(store);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    /** Throws when an object of this class already has that primary key. */
    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        try {
            E object = clazz.getConstructor().newInstance();
            primaryKey(clazz).set(object, primaryKeyValue);
            return copyToRealm(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz.getName() + " can't be created", e);
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        Field key = primaryKey(object.getClass());
        for (RealmObject stored : store.objects) {
            if (stored.getClass() == object.getClass() && read(key, stored).equals(read(key, object))) {
                throw new IllegalArgumentException("Primary key value already exists: " + read(key, object));
            }
        }
        store.objects.add(object);
        store.classes.add(object.getClass().getSimpleName());
        object.store = store;
        return object;
    }

    /** Changes apply at once; the transaction only marks where they begin and end. */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** Runs the transaction on a later loop of the main looper, after those queued before it. */
    public void executeTransactionAsync(final Transaction transaction) {
        new Handler(Looper.getMainLooper()).post(() -> transaction.execute(new Realm(store)));
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getName() + " has no primary key");
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static final class Store {
        long version;
        final Set<String> classes = new HashSet<>();
        final List<RealmObject> objects = new ArrayList<>();

        Store(long version) {
            this.version = version;
        }
    }
}
