/*
 * Application-wide setup that runs once before any activity: it turns on the database's offline
 * disk cache, then starts Realm with schema version 1 and MyMigration as its default
 * configuration.
 */
package lemon.com.plasticcalc;

import android.app.Application;
import android.util.Log;

import com.google.firebase.database.FirebaseDatabase;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class MyFirebaseApp extends Application {
    private final String TAG = "MigrationTag";

    @Override
    public void onCreate() {
        super.onCreate();

        // To get data even after turning off internet
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);

        Realm.init(getApplicationContext());

        // Files at an older schema version are upgraded by MyMigration when they are opened.
        RealmConfiguration config = new RealmConfiguration.Builder().schemaVersion(1).migration(new MyMigration()).build();

        Log.d(TAG, "config.getSchemaVersion(): " + config.getSchemaVersion());

        Realm.setDefaultConfiguration(config);

    }
}
