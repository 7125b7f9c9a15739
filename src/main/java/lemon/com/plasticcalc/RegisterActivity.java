/*
 * Screen for creating an email and password account. When both fields are filled in, it asks
 * Firebase Auth to create the user and shows a progress bar while waiting. On success it writes an
 * empty value under "Users/<uid>", then opens MainActivity as the only activity in a new task. On
 * failure it shows the exception text and hides the bar. A link goes to the login screen instead.
 */
package lemon.com.plasticcalc;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class RegisterActivity extends AppCompatActivity {

    private EditText registerEmailEt, registerPasswordEt;
    private Button registerButton;
    private TextView registerAlreadyHaveAccountTv;
    private ProgressBar registerBar;

    private FirebaseAuth mAuth;

    private DatabaseReference rootReference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initializeFields();

        registerAlreadyHaveAccountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUserToLoginActivity();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewAccount();
            }
        });
    }

    /**
     * Must run after setContentView so that findViewById finds the views in activity_register.
     */
    private void initializeFields() {
        registerBar = findViewById(R.id.registerBar);

        registerEmailEt = findViewById(R.id.register_email);
        registerPasswordEt = findViewById(R.id.register_password);

        registerButton = findViewById(R.id.register_button);
        registerAlreadyHaveAccountTv = findViewById(R.id.already_have_account_link);

        mAuth = FirebaseAuth.getInstance();
        rootReference = FirebaseDatabase.getInstance().getReference();
    }

    private void sendUserToLoginActivity() {
        // This screen is not finished here, so Back from login returns to registration.
        Intent loginIntent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(loginIntent);
    }

    private void createNewAccount() {
        String email = registerEmailEt.getText().toString();
        String password = registerPasswordEt.getText().toString();

        // Blank email or password stops here with a toast; other checks on the input are left to
        // Firebase Auth, whose errors show in the failure branch.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            registerBar.setVisibility(View.VISIBLE);

            mAuth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {

                        // After a successful create, the new user is the signed-in user, so
                        // getCurrentUser() gives the uid for the user's database node.
                        String userId = mAuth.getCurrentUser().getUid();
                        // Stores an empty string as the user's placeholder node; the write is not
                        // awaited, and navigation goes on at once.
                        rootReference.child("Users").child(userId).setValue("");

                        Toast.makeText(RegisterActivity.this, getString(R.string.account_created), Toast.LENGTH_SHORT).show();
                        registerBar.setVisibility(View.INVISIBLE);
                        sendUserToMainActivity();
                    } else {
                        // The full exception toString(), class name included, is shown and logged.
                        String message = task.getException().toString();
                        Toast.makeText(RegisterActivity.this, "Error: " + message, Toast.LENGTH_LONG).show();
                        Log.d("TAG", "Error: " + message);
                        registerBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else
            Toast.makeText(RegisterActivity.this, getString(R.string.field_required), Toast.LENGTH_SHORT).show();
    }

    private void sendUserToMainActivity() {
        Intent mainIntent = new Intent(RegisterActivity.this, MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes every earlier activity, so Back from MainActivity does
        // not return to registration or login.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainIntent);
        finish();
    }
}
