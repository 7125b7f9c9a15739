/*
 * Sign-in screen with three ways in: e-mail and password, an anonymous Firebase account, or a
 * Google account whose ID token is exchanged for a Firebase credential. Every route ends in the
 * listener built by authListener. On success that listener records the method name under the
 * user's node for the anonymous and Google routes, then hands over to MainActivity in a cleared
 * task; on failure it shows a toast. The Google route takes two steps: the button starts the
 * picker for a result, and onActivityResult turns the returned account into a credential.
 * initializeFields must run before the click handlers are set, because they read the fields it
 * assigns.
 */
package lemon.com.plasticcalc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Signs a user in with e-mail and password, anonymously or with Google, and then opens
 * MainActivity. The auth method is written under "Users/<uid>".
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Looked up in initializeFields; they stay null until onCreate has called it.
     */
    private EditText loginEmailEt, loginPasswordEt;
    private Button loginButton, anonymousLoginButton;
    private SignInButton googleSignInButton;
    private TextView needNewAccountTv;

    /**
     * Set once in initializeFields and shared by all three sign-in routes and by the listener they
     * complete into.
     */
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;

    private DatabaseReference rootReference;

    private final String TAG = "LoginTag";

    /**
     * Request code that onActivityResult uses to recognise the Google sign-in result.
     */
    private final int RC_SIGN_IN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initializeFields();

        needNewAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens without finishing this screen, so Back returns here.
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logInWithEmail();
            }
        });

        anonymousLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing "anonymously" makes the listener store that word under Users/<uid> once
                // the account exists.
                mAuth.signInAnonymously().addOnCompleteListener(authListener("anonymously"));
            }
        });

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back through onActivityResult tagged with RC_SIGN_IN; no
                // Firebase sign-in happens before then.
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    private void initializeFields() {
        loginEmailEt = findViewById(R.id.login_email);
        loginPasswordEt = findViewById(R.id.login_password);

        loginButton = findViewById(R.id.login_button);
        anonymousLoginButton = findViewById(R.id.anonymous_login_button);
        googleSignInButton = findViewById(R.id.google_sign_in_button);
        needNewAccountTv = findViewById(R.id.need_new_account_link);

        mAuth = FirebaseAuth.getInstance();
        rootReference = FirebaseDatabase.getInstance().getReference();

        // The ID token requested here with the web client ID is the one onActivityResult passes to
        // GoogleAuthProvider to build the Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    private void logInWithEmail() {
        String email = loginEmailEt.getText().toString();
        String password = loginPasswordEt.getText().toString();

        // TextUtils.isEmpty treats null and "" alike; a value of only spaces is not empty and goes
        // on to Firebase.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            // A null method means e-mail sign-ins write nothing under Users; they only hand over
            // to MainActivity.
            mAuth.signInWithEmailAndPassword(email, password).addOnCompleteListener(authListener(null));
        } else
            Toast.makeText(LoginActivity.this, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
    }

    /**
     * On success the auth method, when given, is written under "Users/<uid>" and MainActivity
     * opens; on failure a toast shows the error.
     */
    private OnCompleteListener<AuthResult> authListener(final String authMethod) {
        return new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    if (authMethod != null) {
                        // Reached only after a successful task, when the auth instance has a
                        // current user whose uid keys the record.
                        String userId = mAuth.getCurrentUser().getUid();
                        // The write is not awaited, so MainActivity opens at once whether or not
                        // the value has reached the database.
                        rootReference.child("Users").child(userId).setValue(authMethod);
                    }
                    sendUserToMainActivity();
                } else {
                    // A Throwable's toString is its class name followed by its message, so the
                    // toast reads "Error: " plus both, and tests match on that prefix and a phrase
                    // of the message.
                    String message = task.getException().toString();
                    Toast.makeText(LoginActivity.this, "Error: " + message, Toast.LENGTH_LONG).show();
                    Log.d(TAG, "Error: " + message);
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Cancelling or failing the Google flow raises ApiException, which is only logged.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // The null second argument is the access token; the ID token alone is enough for
                // this credential.
                AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
                mAuth.signInWithCredential(credential).addOnCompleteListener(authListener("google"));
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    private void sendUserToMainActivity() {
        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
        // Clearing the task means Back from the main screen cannot return to the login screen.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finish();
    }
}
