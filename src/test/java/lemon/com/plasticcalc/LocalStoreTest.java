/*
 * Robolectric tests of the Realm records for entries whose four sum updates are not yet confirmed.
 * They check how MainActivity replays those records when the database connection returns, that a
 * destroyed MainActivity no longer replays them, and that a store at schema version 0 is upgraded.
 * Connection changes are driven with goOffline and goOnline, each followed by idle.
 */
package lemon.com.plasticcalc;

import static lemon.com.plasticcalc.EntriesTest.day;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class LocalStoreTest extends AppTestBase {

    static void reconnect() {
        FirebaseDatabase.getInstance().goOffline();
        idle();
        FirebaseDatabase.getInstance().goOnline();
        idle();
    }

    /** A 2.5 g entry from two days ago whose four sums are not confirmed yet. */
    static EntryRealmModel pending(Realm realm) {
        EntryRealmModel pending = realm.createObject(EntryRealmModel.class, "pending-key");
        pending.setWeight(2.5);
        pending.setDate(day(2));
        pending.setDefaultBooleans();
        return pending;
    }

    @Test
    public void replayAppliesPendingSumsThenDeletesTheEntry() {
        FirebaseAuth.getInstance().signInAnonymously();
        Realm realm = Realm.getDefaultInstance();
        EntryRealmModel pending = pending(realm);
        // The user sum is marked as applied and the database is seeded to match, so the replay
        // must add 2.5 to the other three sums only.
        pending.setUserSumUpdated(true);
        set("User sum/" + uid(), 2.5);
        // Going offline before launch holds the replay back until goOnline below.
        FirebaseDatabase.getInstance().goOffline();
        launch(MainActivity.class, null);

        FirebaseDatabase.getInstance().goOnline();
        idle();
        assertEquals(2.5, value("User sum/" + uid()));
        assertEquals(2.5, value("Total sum"));
        assertEquals(2.5, value("Daily User Sums/" + uid() + "/" + day(2)));
        assertEquals(2.5, value("Daily Sums/" + day(2)));
        assertTrue(pending.isTotalSumUpdated() && pending.isDailyUserSumsUpdated() && pending.isDailySumsUpdated());

        // A second reconnect finds all four flags set and deletes the record without adding the
        // weight again, so the total stays 2.5.
        reconnect();
        assertNull(realm.where(EntryRealmModel.class).equalTo("key", "pending-key").findFirst());
        assertEquals(2.5, value("Total sum"));
    }

    @Test
    public void aClosedScreenNoLongerReplays() {
        FirebaseAuth.getInstance().signInAnonymously();
        // This first MainActivity is fully destroyed, so only the second, live one may replay the
        // pending entry.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        launch(MainActivity.class, null);
        pending(Realm.getDefaultInstance());

        reconnect();
        // A total of exactly 2.5 shows the weight was added once.
        assertEquals(2.5, value("Total sum"));
    }

    @Test
    public void upgradeAddsUserEntryModelToASchemaZeroStore() {
        // A store at schema version 0 holding only an entry; opening the default instance must add
        // the UserEntryModel class and keep the entry.
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().schemaVersion(0).build());
        old.createObject(EntryRealmModel.class, "old-key");

        Realm realm = Realm.getDefaultInstance();
        assertTrue(realm.getSchema().contains("UserEntryModel"));
        assertNotNull(realm.where(EntryRealmModel.class).equalTo("key", "old-key").findFirst());
    }
}
