/*
 * Hosts the app's main screen: a toolbar and three tabbed fragments (add, total, stats), and it
 * sends anyone without a signed-in Firebase user to the login screen. It listens to the Realtime
 * Database connection state, and on every reconnect it loads the locally stored Realm entries. For
 * each entry it retries, through AddFragment, the remote sum updates not yet flagged done, and
 * deletes entries whose four flags are all set. A local UserEntryModel per user id records the
 * auth method, name and email, which drive the options dialog (logout, linking an anonymous
 * account to Google, policy and about pages). Fields are created in onCreate and used later by
 * onStart and the listeners, and the Realm instance opened there is closed in onDestroy.
 */
package lemon.com.plasticcalc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.InputStream;
import java.net.URL;

public class MainActivity extends AppCompatActivity {
    /**
     * Root reference plus the signed-in user's node under "User sum" and the shared "Total sum"
     * node; the two child references stay null when there is no signed-in user at creation.
     */
    private DatabaseReference
            userSumRef,
            totalSumRef,
            rootReference;

    private ViewPager viewPager;
    private ViewPagerAdapter viewPagerAdapter;
    private TabLayout tabLayout;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private Realm realm;
    private AddFragment addFragment;
    private TotalFragment totalFragment;
    private StatsFragment statsFragment;
    private FirebaseUser currentUser;
    private Toolbar toolbar;
    /**
     * Last value reported by the connection listener, false until its first callback.
     */
    private boolean connected;

    /**
     * Starts as the text "null" so the equals checks in the options dialog never hit a null before
     * a user model has been read.
     */
    private String authMethod = "null";
    private final String TAG = "CashTag", LOGIN_TAG = "LoginTag";

    /**
     * Request code that onActivityResult matches to recognise the Google sign-in result.
     */
    private final int RC_SIGN_IN = 1;
    /**
     * Local record of the signed-in user, set by getUserEntryModel or saveNewUserToRealm; it stays
     * null until one of them finds or creates it.
     */
    private UserEntryModel currentUserEntryModel;
    /**
     * Profile photo, read back from internal storage for a known user or set by DownloadImageTask
     * for a new Google user.
     */
    private Bitmap googlePhotoBitmap;
    private Functions functions;
    private boolean isPersistenceEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before the toolbar and pager calls below, because those fields are null until
        // it looks up the views and builds the fragments.
        initializeFields();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        tabLayout.setupWithViewPager(viewPager);

        // The order of these calls fixes the tab positions 0, 1 and 2 that the icon calls below
        // address by index.
        viewPagerAdapter.addFragment(addFragment, getResources().getString(R.string.add_plastic));
        viewPagerAdapter.addFragment(totalFragment, getResources().getString(R.string.total_used));
        viewPagerAdapter.addFragment(statsFragment, getResources().getString(R.string.stats));
        viewPager.setAdapter(viewPagerAdapter);
        viewPagerAdapter.notifyDataSetChanged();

        // getTabAt returns tabs only because setupWithViewPager builds them from the adapter once
        // it is set, one per added fragment.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_add);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_functions);
        tabLayout.getTabAt(2).setIcon(R.drawable.ic_trending);
        // Registered once per activity creation; the same listener object is removed in onDestroy.
        checkConnection();
    }

   private void checkConnection(){
       // ".info/connected" is the Realtime Database location that reports whether this client
       // currently has a connection to the server.
       DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
       connectedRef.addValueEventListener(connectionValueEventListener);
   }

   /**
    * Fires on every change of connection state, so each reconnect starts a new pass over the
    * pending local entries.
    */
   ValueEventListener connectionValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            connected = dataSnapshot.getValue(Boolean.class);
            Log.d("ConnectedTag", "connected: " + connected);
            if (connected) {
                getEntryRealmModels();
            }
        }

        @Override
        public void onCancelled(DatabaseError error) {
            Log.e(TAG, "onCancelled: " + error.toString());
        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        // currentUser was read once in onCreate, so null here means nobody was signed in when the
        // activity was created.
        if (currentUser == null) {
            sendUserToLoginActivity();
        } else {
            // A fresh install has no stored flag, so the default of true shows the help dialog
            // once; the flag is then written false.
            SharedPreferences isOpenedPrefs = getSharedPreferences("firstRun", MODE_PRIVATE);
            boolean isOpenedFirstTime = isOpenedPrefs.getBoolean("isOpenedFirstTime", true);
            if(isOpenedFirstTime){
                showHelpDialog();
                isOpenedPrefs.edit().putBoolean("isOpenedFirstTime", false).apply();
            }

            Log.d(LOGIN_TAG, "onStart");
            getUserEntryModel(); //if the user isn't stored in Realm yet, save a new entry
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the exact listener instance added in checkConnection, then closes the Realm
        // opened in initializeFields; no Realm call is valid after this.
        FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectionValueEventListener);
        realm.close();
    }

    private void initializeFields() {
        mAuth = FirebaseAuth.getInstance();

        // Read once here; afterwards only a successful Google link replaces it.
        currentUser = mAuth.getCurrentUser();
        toolbar = findViewById(R.id.main_page_toolbar);
        viewPager = findViewById(R.id.main_tabs_pager);
        tabLayout = findViewById(R.id.main_tabs);

        addFragment = new AddFragment();
        totalFragment = new TotalFragment();
        statsFragment = new StatsFragment();
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), 0);

        Log.d("PersistenceTag", "isPersistenceEnabled: " + isPersistenceEnabled);
        if (!isPersistenceEnabled) {
            isPersistenceEnabled = true;
        }

        rootReference = FirebaseDatabase.getInstance().getReference();
        // With no signed-in user, getUid throws; catching it lets onCreate finish so onStart can
        // redirect to login, leaving both references null.
        try {
            userSumRef = rootReference.child("User sum").child(currentUser.getUid());
            totalSumRef = rootReference.child("Total sum");
        } catch (NullPointerException ignored) {
        }

        // Requesting the ID token with the web client id makes the signed-in account carry the
        // token that firebaseLinkWithGoogle turns into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        functions = new Functions(this);
        // Opened on the main thread, so the synchronous queries and transactions below use this
        // instance.
        realm = Realm.getDefaultInstance();
    }

    /**
     * Reacts only once the async query has loaded, then unregisters itself, so each
     * getEntryRealmModels call yields exactly one pass and the deletions made during that pass do
     * not trigger another.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<EntryRealmModel>> callback =
            new OrderedRealmCollectionChangeListener<RealmResults<EntryRealmModel>>() {
                @Override
                public void onChange(RealmResults<EntryRealmModel> realmModels, OrderedCollectionChangeSet changeSet) {
                    Log.d(TAG, "onChange: realmModels size is: " + realmModels.size());
                    if (realmModels.isLoaded()) {
                        realmModels.removeChangeListener(this);
                        checkEntriesToUpdate(realmModels);
                    }
                }
            };

    // Held in a field: Realm stops telling a listener of results that are garbage collected.
    private RealmResults<EntryRealmModel> entryModelRealmResults;

    /**
     * Each call starts a fresh asynchronous query over all entries and replaces the held results
     * with it.
     */
    private void getEntryRealmModels() {
        RealmQuery<EntryRealmModel> query = realm.where(EntryRealmModel.class);
        entryModelRealmResults = query.findAllAsync();

        entryModelRealmResults.addChangeListener(callback);
    }

    /**
     * Each entry carries four flags for the remote aggregates its weight must reach. Example: an
     * entry whose total and user sums are flagged done but whose two daily flags are not gets only
     * the two daily update calls, and is deleted only on a later pass that finds all four set.
     */
    private void checkEntriesToUpdate(RealmResults<EntryRealmModel> realmModels) {
        Log.d(TAG, "realmModels.size(): " + realmModels.size());

        // An empty store means nothing is pending, so the pass ends at once.
        if (realmModels.size() == 0) return;

        for (int i = 0; i < realmModels.size(); i++) {
            final EntryRealmModel model = realmModels.get(i);

            boolean canBeDeleted = model.isDailySumsUpdated() &&
                    model.isDailyUserSumsUpdated() &&
                    model.isTotalSumUpdated() &&
                    model.isUserSumUpdated();

            Log.d(TAG, "canBeDeleted: " + canBeDeleted);

            if (canBeDeleted) {
                deleteRealmModel(model.getKey());
            } else {
                if (!model.isDailySumsUpdated()) {
                    addFragment.updateDailySumOfAllUsers(model.getDate(), model.getWeight(), model.getKey());
                }
                if (!model.isDailyUserSumsUpdated()) {
                    addFragment.updateTodayDailyUserSum(model.getDate(), model.getWeight(), model.getKey());
                }
                if (!model.isTotalSumUpdated()) {
                    // The same updateSum call serves both aggregates; only the target reference
                    // differs, the shared total here and the user's own sum below.
                    addFragment.updateSum(model.getWeight(), totalSumRef, model.getKey());
                }
                if (!model.isUserSumUpdated()) {
                    addFragment.updateSum(model.getWeight(), userSumRef, model.getKey());
                }
            }
        }
    }

    /**
     * Takes the key instead of the object because a Realm object from the main thread cannot be
     * used inside the background transaction, so the entry is looked up again there.
     */
    private void deleteRealmModel(final String key) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                EntryRealmModel model = realm.where(EntryRealmModel.class).equalTo("key", key).findFirst();
                if (model == null) return; // a deletion queued by an earlier reconnect came first
                Log.d(TAG, "Deleted: " + model.getKey());
                model.deleteFromRealm();
            }
        });

    }

    private void sendUserToLoginActivity() {
        Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
        // Clearing the task together with finish removes this screen from the back stack, so Back
        // from login cannot return here.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the options item opens the dialog; every item, handled or not, is reported as
        // consumed by returning true.
        if (item.getItemId() == R.id.baseline) {
            final LayoutInflater inflater = getLayoutInflater();
            if (currentUserEntryModel != null) {
                Log.d(LOGIN_TAG, "userEntryModel: " + currentUserEntryModel.toString());
                // Refreshed each time the menu opens; while no user model exists, the previous
                // value is kept and the Google-only branch below is skipped.
                authMethod = currentUserEntryModel.getAuthMethod();
                Log.d(LOGIN_TAG, "authMethod: " + authMethod);
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View layout = inflater.inflate(R.layout.options_dialog, null);
            alertDialog.setView(layout);
            final AlertDialog dialog = alertDialog.create();

            final SignInButton googleLinkButton = layout.findViewById(R.id.googleLinkButton);
            final Button logoutButton = layout.findViewById(R.id.logout_button);
            final Button privacyPolicyButton = layout.findViewById(R.id.privacy_button);
            final Button aboutAppButton = layout.findViewById(R.id.about);
            final TextView warningForAnonymous = layout.findViewById(R.id.warningForAnonymous);
            final TextView userNameTextView = layout.findViewById(R.id.userName);
            final TextView linkWithGoogleTextView = layout.findViewById(R.id.linkWithGoogleTextView);

            final ImageView userImage = layout.findViewById(R.id.userImage);

            // Google users see their name and email and lose the linking controls; all other
            // methods keep the warning and the link button.
            if (authMethod.equals("google")) {
                warningForAnonymous.setVisibility(View.GONE);
                googleLinkButton.setVisibility(View.GONE);
                linkWithGoogleTextView.setVisibility(View.GONE);
                String name = currentUserEntryModel.getName();
                String email = currentUserEntryModel.getEmail();
                userNameTextView.setText(name + "\n" + email);

                if (googlePhotoBitmap != null) {
                    userImage.setImageBitmap(googlePhotoBitmap);
                }
            }

            // The remote clean-up reads currentUserEntryModel, so it runs before the local user
            // models are wiped, and the redirect comes last.
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAuth.signOut();
                    // Forgets the Google account too, so the next user is not cached as Google.
                    mGoogleSignInClient.signOut();
                    dialog.dismiss();
                    deleteAnonymousData();
                    deleteAllUserEntryModelsFromRealm();
                    sendUserToLoginActivity();
                }
            });

            googleLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only anonymous accounts may start the Google link; any other method just
                    // gets the failure snackbar.
                    if (!authMethod.equals("anonymously")) {
                        showSnackBar();
                        dialog.dismiss();
                    } else {
                        linkWithGoogle();
                        dialog.dismiss();
                    }
                }
            });

            privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent privacyPolicy = new Intent(Intent.ACTION_VIEW);
                    privacyPolicy.setData(Uri.parse("https://docs.example/privacy-policy"));
                    startActivity(privacyPolicy);
                }
            });

            aboutAppButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent aboutApp = new Intent(Intent.ACTION_VIEW);
                    aboutApp.setData(Uri.parse("https://docs.example/about"));
                    startActivity(aboutApp);
                }
            });

            dialog.show();
        }
        return true;
    }

    private void deleteAnonymousData() {
        // An anonymous account has no credential to sign back in with, so its per-user nodes are
        // removed on logout. The shared "Total sum" node is left unchanged.
        if (currentUserEntryModel.getAuthMethod().equals("anonymously")) {
            String userId = currentUserEntryModel.getUserId();
            rootReference.child("Users").child(userId).removeValue();
            rootReference.child("Entries").child(userId).removeValue();
            rootReference.child("User sum").child(userId).removeValue();
            rootReference.child("Daily User Sums").child(userId).removeValue();
        }
    }

    private void linkWithGoogle() {
        // The outcome returns through onActivityResult under RC_SIGN_IN.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            // getResult throws ApiException when sign-in fails or is cancelled; that case is only
            // logged and no link is tried.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                firebaseLinkWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
            }
        }
    }

    private void firebaseLinkWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // Linking attaches the Google credential to the existing user, so the uid and everything
        // stored under it stay the same; if the link fails, a snackbar is shown.
        mAuth.getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            AuthResult result = task.getResult();
                            currentUser = result.getUser();

                            // After the link the user's "Users" node is marked "google". The local
                            // user models are wiped so that getUserEntryModel finds none and saves
                            // a fresh Google record with name and email.
                            String userId = mAuth.getCurrentUser().getUid();
                            rootReference.child("Users").child(userId).setValue("google");
                            deleteAllUserEntryModelsFromRealm();
                            getUserEntryModel();
                        } else {
                            showSnackBar();
                        }
                    }
                });
    }

    private void deleteAllUserEntryModelsFromRealm() {
        Log.d(LOGIN_TAG, "deleteAllUserEntryModelsFromRealm()");
        // Synchronous transaction on the main-thread instance, so the deletion is complete before
        // the caller continues.
        realm.beginTransaction();
        realm.where(UserEntryModel.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
    }

    private void showSnackBar() {
        // The action's listener is empty because tapping a Snackbar action already dismisses it.
        Snackbar snackbar = Snackbar.make(tabLayout, getString(R.string.auth_failed), Snackbar.LENGTH_LONG)
                .setAction(R.string.close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
        snackbar.show();
    }

    /**
     * Returns the last state delivered by the connection listener, false before the first
     * delivery.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * Looks the user up by uid synchronously. A missing record is created from the current
     * sign-in, and an existing one also restores the saved profile photo.
     */
    private void getUserEntryModel() {
        Log.d(LOGIN_TAG, "getUserEntryModel()");
        String userId = mAuth.getCurrentUser().getUid();
        UserEntryModel userEntryModel = realm.where(UserEntryModel.class).equalTo("userId", userId).findFirst();

        if (userEntryModel == null) {
            Log.d(LOGIN_TAG, "getUserEntryModel: null");
            saveNewUserToRealm();
        } else {
            currentUserEntryModel = userEntryModel;
            googlePhotoBitmap = functions.loadImageFromStorage();
            Log.d(LOGIN_TAG, "getUserEntryModel: " + userEntryModel.toString());
        }
    }

    /**
     * Once its results load, an empty set creates a new user record; otherwise the first record
     * becomes the current user.
     */
    private OrderedRealmCollectionChangeListener<RealmResults<UserEntryModel>> currentUserRealmCallback =
            new OrderedRealmCollectionChangeListener<RealmResults<UserEntryModel>>() {
                @Override
                public void onChange(RealmResults<UserEntryModel> userEntryModels, OrderedCollectionChangeSet changeSet) {
                    Log.d(TAG, "currentUserRealmCallback: onChange() ");
                    if (userEntryModels.isLoaded()) {
                        Log.d(LOGIN_TAG, "userEntryModels.size(): " + userEntryModels.size());
                        if (userEntryModels.size() == 0) {
                            saveNewUserToRealm();
                        } else {
                            currentUserEntryModel = userEntryModels.get(0);
                        }
                    }
                }
            };

    private void saveNewUserToRealm() {
        // A remembered Google account decides between a "google" record with profile details and
        // an "anonymously" record holding only the uid.
        final GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(this);
        if (acct != null) {
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Log.d(LOGIN_TAG, "saveCurrentUserToRealm: google");
                    final UserEntryModel newUserEntryModel =
                            new UserEntryModel(mAuth.getCurrentUser().getUid(), "google");

                    String personName = acct.getDisplayName();
                    String personEmail = acct.getEmail();
                    Uri personPhoto = acct.getPhotoUrl();
                    // The downloaded photo is saved to internal storage in onPostExecute, which is
                    // where getUserEntryModel reads it on later starts.
                    new DownloadImageTask().execute(personPhoto.toString());

                    newUserEntryModel.setName(personName);
                    newUserEntryModel.setEmail(personEmail);


                    realm.copyToRealm(newUserEntryModel);
                    currentUserEntryModel = newUserEntryModel;
                    Log.d(LOGIN_TAG, "newUserEntryModel: " + newUserEntryModel.toString());
                }
            });
        } else {
            Log.d(LOGIN_TAG, "saveCurrentUserToRealm: anonymously");
            realm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    final UserEntryModel newUserEntryModel =
                            new UserEntryModel(mAuth.getCurrentUser().getUid(), "anonymously");
                    currentUserEntryModel = newUserEntryModel;

                    realm.copyToRealm(newUserEntryModel);
                    Log.d(LOGIN_TAG, "newUserEntryModel: " + newUserEntryModel.toString());
                }
            });
        }
    }

    /**
     * Downloads a bitmap from the first URL passed to execute and hands it to the activity and to
     * storage on the main thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask() {
        }

        /**
         * Any exception during opening or decoding is logged, and null is returned.
         */
        protected Bitmap doInBackground(String... urls) {
            Bitmap bmp = null;
            try {
                URL url = new URL(urls[0]);
                InputStream stream = url.openStream();
                bmp = BitmapFactory.decodeStream(stream);
                stream.close();
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: ", e);
                e.printStackTrace();
            }
            return bmp;
        }

        /**
         * Runs on the main thread, and result is null when the download failed.
         */
        protected void onPostExecute(Bitmap result) {
            googlePhotoBitmap = result;
            functions.saveToInternalStorage(result);
        }
    }

    /**
     * Shows the help layout in a framework dialog; onStart calls this only on the first run.
     */
    private void showHelpDialog(){
        LayoutInflater inflater = this.getLayoutInflater();
        View layout = inflater.inflate(R.layout.info_fragment, null);

        android.app.AlertDialog.Builder infoDialog = new android.app.AlertDialog.Builder(this);
        infoDialog.setView(layout);
        infoDialog.create().show();
    }
}
