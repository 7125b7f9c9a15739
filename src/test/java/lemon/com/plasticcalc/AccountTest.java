/*
 * Robolectric tests of the account dialog that MainActivity opens from its baseline menu item.
 * They cover what the dialog shows for Google and anonymous users, logging out, linking an
 * anonymous account to Google, and the help dialog on first start. Users come from AppTestBase
 * helpers, which either sign in anonymously before MainActivity starts or drive LoginActivity
 * through a picked Google account. Results are read back from database paths, from the
 * Realm-cached UserEntryModel and from the visible views.
 */
package lemon.com.plasticcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

public class AccountTest extends AppTestBase {

    /**
     * Returns whichever dialog Robolectric saw shown last, so no other dialog may open between the
     * click and this call.
     */
    static Dialog accountDialog(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.baseline);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Goes through LoginActivity's real Google button and returns the MainActivity it hands over
     * to; the name, e-mail and photo come from the account that pickGoogleAccount builds.
     */
    static MainActivity googleMain(String idToken) throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        clickSignInButton(login.findViewById(R.id.google_sign_in_button));
        pickGoogleAccount(login, idToken);
        return (MainActivity) next(login);
    }

    /**
     * findFirst returns null when no user is cached, which the logout test relies on.
     */
    static UserEntryModel cachedUser() {
        return Realm.getDefaultInstance().where(UserEntryModel.class).findFirst();
    }

    static boolean showsAuthFailed(MainActivity main) {
        idle();
        // Idles first so anything the failed link posts is in place before the decor view is
        // searched for the auth_failed text.
        return shows(main.getWindow().getDecorView(), main.getString(R.string.auth_failed));
    }

    @Test
    public void googleUserSeesNameEmailAndPhotoAlsoOnALaterStart() throws Exception {
        MainActivity main = googleMain("token-ann");
        // The login listener wrote the method name under Users/<uid>.
        assertEquals("google", value("Users/" + uid()));
        Dialog dialog = accountDialog(main);
        assertEquals("Ann Example\nann@example.com", ((TextView) dialog.findViewById(R.id.userName)).getText().toString());
        assertFalse(dialog.findViewById(R.id.warningForAnonymous).isShown());
        assertFalse(dialog.findViewById(R.id.googleLinkButton).isShown());
        assertNotNull(((ImageView) dialog.findViewById(R.id.userImage)).getDrawable());

        // A second MainActivity for the same signed-in user checks that the photo loads again on a
        // later start, not only right after the account is picked.
        dialog = accountDialog(launch(MainActivity.class, null));
        assertNotNull(((ImageView) dialog.findViewById(R.id.userImage)).getDrawable());
    }

    @Test
    public void anonymousUserSeesTheWarningAndTheLinksOpenTheirPages() {
        MainActivity main = signedInMain();
        Dialog dialog = accountDialog(main);
        assertTrue(dialog.findViewById(R.id.warningForAnonymous).isShown());
        assertTrue(dialog.findViewById(R.id.googleLinkButton).isShown());
        dialog.findViewById(R.id.privacy_button).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://docs.example/privacy-policy", page.getDataString());
        dialog.findViewById(R.id.about).performClick();
        assertEquals("https://docs.example/about", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void logOutDeletesAnonymousDataAndOpensLogin() throws Exception {
        MainActivity main = signedInMain();
        String uid = uid();
        // One entry gives the shared total a known value, so the checks below show that logout
        // removed only this user's paths and left Total sum at 14.31.
        EntriesTest.add(main, "330 ml bottle - 14.31 g");
        accountDialog(main).findViewById(R.id.logout_button).performClick();
        idle();

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(value("Users/" + uid));
        assertNull(value("Entries/" + uid));
        assertNull(value("User sum/" + uid));
        assertNull(value("Daily User Sums/" + uid));
        assertEquals(14.31, value("Total sum"));
        assertNull(cachedUser());
        assertTrue(next(main) instanceof LoginActivity);
    }

    @Test
    public void whoeverLogsInNextIsCachedWithTheirOwnMethod() throws Exception {
        MainActivity main = googleMain("token-ann");
        assertEquals("google", cachedUser().getAuthMethod());
        String googleUid = uid();
        accountDialog(main).findViewById(R.id.logout_button).performClick();
        idle();
        // A Google user's Users record survives logout, unlike the anonymous user's record in the
        // test above.
        assertEquals("google", value("Users/" + googleUid));

        LoginActivity login = (LoginActivity) next(main);
        login.findViewById(R.id.anonymous_login_button).performClick();
        idle();
        next(login);
        // The cache now holds the anonymous user who logged in after the Google one, with that
        // user's own uid and method.
        assertEquals(uid(), cachedUser().getUserId());
        assertEquals("anonymously", cachedUser().getAuthMethod());
    }

    @Test
    public void linkingKeepsTheUidAndMakesTheUserAGoogleOne() {
        MainActivity main = signedInMain();
        String uid = uid();
        clickSignInButton(accountDialog(main).findViewById(R.id.googleLinkButton));
        pickGoogleAccount(main, "token-bob");

        // Linking keeps the anonymous uid; only the stored method changes to google, both in the
        // database and in the cache.
        assertEquals(uid, uid());
        assertEquals("google", value("Users/" + uid));
        assertEquals("google", cachedUser().getAuthMethod());
        assertEquals("Ann Example", cachedUser().getName());
        assertFalse(showsAuthFailed(main));
    }

    @Test
    public void linkFailsForAnIdentityOfAnotherAccountOrANonAnonymousUser() throws Exception {
        // Signing in with this credential first ties the token to another Firebase account;
        // signedInMain then replaces that user with an anonymous one, so the link below with the
        // same token must fail.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-ann", null));
        MainActivity main = signedInMain();
        clickSignInButton(accountDialog(main).findViewById(R.id.googleLinkButton));
        pickGoogleAccount(main, "token-ann");
        assertTrue(showsAuthFailed(main));
        // The failed link leaves the cached method unchanged.
        assertEquals("anonymously", cachedUser().getAuthMethod());

        MainActivity googleMain = googleMain("token-carl");
        clickSignInButton(accountDialog(googleMain).findViewById(R.id.googleLinkButton));
        // A user who is already a Google one fails at the click itself, before any account is
        // picked.
        assertTrue(showsAuthFailed(googleMain));
    }

    @Test
    public void helpDialogShowsOnTheFirstStartOnly() {
        MainActivity main = signedInMain();
        // On a fresh install, the latest dialog right after launch is the help dialog.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(shows(help.getWindow().getDecorView(), main.getString(R.string.help_text)));
        help.dismiss();
        // The second launch shows no new dialog, so the latest one is still the dismissed help
        // dialog.
        launch(MainActivity.class, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
