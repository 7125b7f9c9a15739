/*
 * Robolectric tests of the first screens: MainActivity redirecting a signed-out user,
 * LoginActivity's three sign-in routes and their failures, and RegisterActivity's account
 * creation. The helpers fill the form fields, press the submit button and idle; assertLandsOnTabs
 * then follows the started activity and checks that it is MainActivity with three tabs. Accounts a
 * test needs beforehand are made directly through FirebaseAuth and signed out again, so the screen
 * under test starts with nobody signed in.
 */
package lemon.com.plasticcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.common.api.Status;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startSendsASignedOutUserToLogin() throws Exception {
        // The test application is the app's own class, so its setup runs before each test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyFirebaseApp);
        MainActivity main = launch(MainActivity.class, null);
        // With nobody signed in, MainActivity finishes during start and its next started activity
        // is the login screen.
        assertTrue(main.isFinishing());
        assertTrue(next(main) instanceof LoginActivity);
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static LoginActivity logInWithEmail(String email, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        idle();
        return login;
    }

    static void assertLandsOnTabs(Activity from) throws Exception {
        Activity main = next(from);
        assertTrue(main instanceof MainActivity);
        assertEquals(3, ((TabLayout) main.findViewById(R.id.main_tabs)).getTabCount());
    }

    @Test
    public void logInByEmailAnonymouslyOrWithGoogle() throws Exception {
        // Creating the account signs it in, so its uid is captured and the user is signed out
        // before logging in through the form.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        String emailUid = uid();
        FirebaseAuth.getInstance().signOut();
        assertLandsOnTabs(logInWithEmail("ann@example.com", "secret1"));
        // Logging in by e-mail gives back the uid the account was created with.
        assertEquals(emailUid, uid());

        LoginActivity login = launch(LoginActivity.class, null);
        login.findViewById(R.id.anonymous_login_button).performClick();
        idle();
        assertLandsOnTabs(login);
        // The anonymous route writes its method name; the e-mail route writes nothing.
        assertEquals("anonymously", value("Users/" + uid()));

        login = launch(LoginActivity.class, null);
        clickSignInButton(login.findViewById(R.id.google_sign_in_button));
        pickGoogleAccount(login, "token-ann");
        assertLandsOnTabs(login);
        assertEquals("google", value("Users/" + uid()));
    }

    @Test
    public void emptyFieldOrWrongPasswordGivesAToast() {
        // An empty password never reaches Firebase, so field_required shows at once.
        LoginActivity login = logInWithEmail("ann@example.com", "");
        assertEquals(login.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ann@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();

        login = logInWithEmail("ann@example.com", "wrong");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("password is invalid"));
        // A failed login leaves nobody signed in and LoginActivity still open.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void cancelledGooglePickerSignsNobodyIn() {
        LoginActivity login = launch(LoginActivity.class, null);
        clickSignInButton(login.findViewById(R.id.google_sign_in_button));
        // A status with no account is answered with RESULT_CANCELED, so the Google flow stops in
        // onActivityResult without a Firebase sign-in.
        answerGoogleSignIn(login, new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    static RegisterActivity register(String email, String password) {
        RegisterActivity register = launch(RegisterActivity.class, null);
        type(register, R.id.register_email, email);
        type(register, R.id.register_password, password);
        register.findViewById(R.id.register_button).performClick();
        idle();
        return register;
    }

    @Test
    public void registerCreatesTheAccountAndOpensMain() throws Exception {
        RegisterActivity register = register("bob@example.com", "secret2");
        assertEquals(register.getString(R.string.account_created), ShadowToast.getTextOfLatestToast());
        // Registration stores an empty string under Users/<uid>, unlike the method names the
        // anonymous and Google routes write.
        assertEquals("", value("Users/" + uid()));
        assertLandsOnTabs(register);
    }

    @Test
    public void registerWithATakenEmailOrAnEmptyFieldGivesAToast() {
        register("bob@example.com", "secret2");
        FirebaseAuth.getInstance().signOut();
        RegisterActivity register = register("bob@example.com", "other");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        // A second registration with the same e-mail fails and keeps the screen open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("already in use"));
        assertFalse(register.isFinishing());

        // An empty e-mail is rejected before Firebase, so after the earlier sign-out nobody is
        // signed in.
        register("", "secret2");
        assertEquals(register.getString(R.string.field_required), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void loginAndRegisterLinkToEachOther() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        // Each link starts the other screen; next follows the intent recorded on the activity that
        // was clicked.
        login.findViewById(R.id.need_new_account_link).performClick();
        RegisterActivity register = (RegisterActivity) next(login);
        register.findViewById(R.id.already_have_account_link).performClick();
        assertTrue(next(register) instanceof LoginActivity);
    }
}
