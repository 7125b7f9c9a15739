/*
 * Shared Robolectric base for the app's tests. Before each test it resets the Firebase singletons
 * and makes AsyncTask work run inline. Its helpers launch activities the way the system would,
 * read and write database paths, and answer the Google sign-in request with a built account. Tests
 * chain them: launch or signedInMain first, then view clicks followed by idle, then next to follow
 * the activity that was started, then value to check the database. Several helpers idle the main
 * looper themselves, so callers see the effects of posted work without further waiting.
 */
package lemon.com.plasticcalc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.HashSet;

/** Runs the app under Robolectric as a device would, and plays the parts of the outside world. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** Each test starts as a fresh install: an empty database, no accounts, no Google account. */
    @Before
    public void resetStandIns() throws Exception {
        // Clearing each class's static instance field makes the next getInstance build a new
        // object, so no database contents or signed-in user carry over from an earlier test.
        for (Class<?> standIn : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class}) {
            Field instance = standIn.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
        // AsyncTask work then runs on the calling thread, so a background task finishes before the
        // call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle() {
        // Runs tasks posted to the main looper within the next 100 ms of simulated time, so short
        // delayed posts also fire; longer delays stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Starts an activity as a device does: one that finishes while it starts is never shown. */
    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // create and start always run; checking isFinishing lets an activity that leaves during
        // onCreate, as MainActivity does for a signed-out user, stop before it is resumed.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create().start();
        if (!controller.get().isFinishing()) {
            controller.postCreate(null).resume().visible();
        }
        idle();
        return controller.get();
    }

    /** Launches the activity that this one started last. */
    static Activity next(Activity from) throws ClassNotFoundException {
        // Consumes the next recorded started intent, so each call moves one step along the
        // activities that from started; if none was started, the intent is null and the next line
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class named in the intent's component is loaded by name and launched with that same
        // intent, so its extras reach the new activity.
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    static MainActivity signedInMain() {
        // The anonymous user exists before MainActivity starts, so its start does not redirect to
        // LoginActivity.
        FirebaseAuth.getInstance().signInAnonymously();
        return launch(MainActivity.class, null);
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static void set(String path, Object value) {
        // setValue is not awaited; the idle afterwards lets the write be applied before the caller
        // reads or launches anything.
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    static Object value(String path) {
        // A one-element array lets the anonymous listener hand its result out, since a captured
        // local must be effectively final.
        final Object[] value = new Object[1];
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference(path);
        ValueEventListener listener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Object.class gives the raw value: a Map for a node with children, a String, a
                // Boolean, a Long for a whole number, a Double otherwise, and null for an empty
                // path.
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        // The listener is removed after one idle, so the result is whatever had been delivered by
        // then, or null if nothing arrived.
        reference.removeEventListener(listener);
        return value[0];
    }

    /** A SignInButton hands on the clicks of the button inside it. */
    static void clickSignInButton(View signInButton) {
        ((ViewGroup) signInButton).getChildAt(0).performClick();
    }

    /**
     * Plays Google Play services' account picker: it remembers the account as signed in (zbe is
     * the library's own name for that step) and answers the sign-in request with it.
     */
    static void pickGoogleAccount(Activity activity, String idToken) {
        // The photo is a file URI to a drawable in the source tree, which gives the account dialog
        // an image to load.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("id-" + idToken, idToken, "ann@example.com",
                "Ann Example", "Ann", "Example", Uri.fromFile(new File("src/main/res/drawable/ic_add.png")),
                Long.MAX_VALUE / 1000, "obfuscated-" + idToken, new HashSet<>());
        zbn.zbc(activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        answerGoogleSignIn(activity, new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
    }

    static void answerGoogleSignIn(Activity activity, Intent answer) {
        // Takes the pending startActivityForResult request, so a sign-in button must have been
        // clicked first.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An account in the extras means RESULT_OK and anything else means RESULT_CANCELED; that
        // is how a cancelled picker is played.
        shadowOf(activity).receiveResult(request, answer.hasExtra("googleSignInAccount")
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        idle();
    }

    /** Picks an item of the popup menu that is showing, as a tap on it would. */
    static void clickPopupItem(String title) {
        // Every window root is searched, since a showing popup menu has its own window outside the
        // activity's view tree.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            ListView list = find(windows.getRootView(name), ListView.class);
            for (int i = 0; list != null && i < list.getCount(); i++) {
                if (list.getItemAtPosition(i).toString().equals(title)) {
                    // With a null view, performItemClick still calls the list's item click
                    // listener for that position and id.
                    list.performItemClick(null, i, i);
                    idle();
                    return;
                }
            }
        }
        // Reached only when no list in any window has an item whose text equals the title exactly.
        throw new AssertionError("No popup item " + title);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search in child order that checks the view itself first and returns the
        // first match, or null.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the view tree shows a text view with this text. */
    static boolean shows(View view, String text) {
        // Only a shown TextView with exactly equal text counts; Button extends TextView, so button
        // labels match too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
