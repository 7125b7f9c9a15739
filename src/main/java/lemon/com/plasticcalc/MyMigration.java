package lemon.com.plasticcalc;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * Upgrades the local Realm schema. Only the step from version 0 exists.
 */
public class MyMigration implements RealmMigration {

    private final String TAG = "MigrationTag";

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // Access the Realm schema in order to create,
        // modify or delete classes and their fields.
        RealmSchema schema = realm.getSchema();

        Log.d(TAG, "migrate oldVersion: " + oldVersion);

        // Migrate to version 1: Add a UserEntryModel class.
        if (oldVersion == 0) {

            // The existence check stops an upgrade from failing when the class is already present.
            // The fields must match the UserEntryModel class.
            if (!schema.contains("UserEntryModel")) {
                // Create a new class
                schema.create("UserEntryModel")
                        .addField("userId", String.class, FieldAttribute.PRIMARY_KEY)
                        .addField("authMethod", String.class)
                        .addField("name", String.class)
                        .addField("email", String.class);

            }

        }

    }
}
