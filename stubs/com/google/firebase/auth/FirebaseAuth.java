/*
 * Stand-in for Firebase Auth (com.google.firebase:firebase-auth), which the registry does not
 * serve and whose servers cannot be reached from here. Accounts are kept in the process: e-mail
 * accounts, anonymous ones, and one account per Google identity (its id token).
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> emailUsers = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> googleUsers = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Any password and address are accepted here, while Firebase Auth rejects passwords under six
     * characters and malformed addresses.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (emailUsers.containsKey(email)) {
            return failure("The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(this);
        emailUsers.put(email, user);
        passwords.put(email, password);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!emailUsers.containsKey(email)) {
            return failure("There is no user record corresponding to this identifier.");
        }
        if (!passwords.get(email).equals(password)) {
            return failure("The password is invalid or the user does not have a password.");
        }
        return signIn(emailUsers.get(email));
    }

    /**
     * This always makes a new account, while Firebase Auth returns the anonymous user already
     * signed in.
     */
    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(this));
    }

    /** Signs into the account of this Google identity, made the first time it is seen. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = googleUsers.get(credential.idToken);
        if (user == null) {
            user = new FirebaseUser(this);
            googleUsers.put(credential.idToken, user);
        }
        return signIn(user);
    }

    Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (googleUsers.containsKey(credential.idToken)) {
            return failure("This credential is already associated with a different user account.");
        }
        googleUsers.put(credential.idToken, user);
        return Tasks.forResult(new AuthResult(user));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    /**
     * Failures are plain Exceptions in tasks that have already failed; Firebase Auth completes
     * later and uses FirebaseAuthException subclasses.
     */
    private static Task<AuthResult> failure(String message) {
        return Tasks.forException(new Exception(message));
    }
}
