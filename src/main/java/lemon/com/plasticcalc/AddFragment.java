/*
 * Lets the signed-in user log plastic items for a chosen day and lists that day's entries.
 * onCreateView wires the views and the Firebase references. A pick from the add button's popup
 * becomes a weight, and saveEntry stores it in Realm and writes it under Entries/uid; once that
 * write succeeds, it adds the weight to four running sums by transaction. Each committed sum sets
 * a matching flag on the Realm record through Functions. A child listener on the user's entries,
 * ordered by date, is attached from onStart to onStop and feeds the entries of dateToShow to the
 * adapter; the calendar dialog changes dateToShow and restarts that listener.
 */
package lemon.com.plasticcalc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddFragment extends Fragment {

    /**
     * Same tag value as Functions uses, so both classes' log lines filter together.
     */
    private final String TAG = "CashTag";
    private Button addButton, calendarButton;
    /**
     * The day, as yyyy-MM-dd, whose entries are listed and to which new entries are saved.
     */
    private String dateToShow;
    private FirebaseUser currentUser;
    private FirebaseAuth mAuth;
    private RecyclerView todayAddedRecyclerView;
    private MyAdapter adapter;
    private Context ctx;
    private TextView addPlasticTextView;
    /**
     * Replaced by a new instance on every date change; onStop and the calendar handler remove
     * whatever instance this holds, so it must be the one currently attached.
     */
    private ChildEventListener childEventListener;
    private Query query;
    private DatabaseReference entriesRef, userSumRef, totalSumRef, rootReference;
    /**
     * Entries already given to the adapter for dateToShow, kept so that replayed onChildAdded
     * events don't list an entry twice.
     */
    private ArrayList<PlasticEntry> entryArrayList;
    /**
     * Opened in onCreateView and closed in onDestroyView; here it only serves createRealmEntry.
     */
    private Realm realm;
    private Functions functions;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View itemView = inflater.inflate(R.layout.fragment_add, null);
        addButton = itemView.findViewById(R.id.add_btn);
        todayAddedRecyclerView = itemView.findViewById(R.id.today_added_rv);
        calendarButton = itemView.findViewById(R.id.calendar_button);
        addPlasticTextView = itemView.findViewById(R.id.add_plastic_tv);
        ctx = getContext();
        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser returns null when no one is signed in, and every getUid call below needs
        // a user.
        currentUser = mAuth.getCurrentUser();
        // Runs before query is assigned; that works only because childEventListener is still null
        // here, so the removal branch is skipped.
        initializeChildEventListener();
        realm = Realm.getDefaultInstance();
        functions = new Functions(ctx);
        adapter = new MyAdapter(ctx, currentUser);
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        todayAddedRecyclerView.setLayoutManager(layoutManager);
        todayAddedRecyclerView.setAdapter(adapter);

        // getTodayDate also writes the date into adapter and the header text view, so both must be
        // set up before this call.
        dateToShow = getTodayDate();
        rootReference = FirebaseDatabase.getInstance().getReference();
        entriesRef = rootReference.child("Entries");
        userSumRef = rootReference.child("User sum").child(currentUser.getUid());
        totalSumRef = rootReference.child("Total sum");
        entryArrayList = new ArrayList<>();

        // Dates are yyyy-MM-dd strings, which sort in calendar order as plain text, so ordering by
        // the date child gives oldest entries first.
        query = entriesRef.child(currentUser.getUid()).orderByChild("date");

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopUp();
            }
        });

        calendarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCalendarDialog();
            }
        });
        return itemView;
    }

    /**
     * The new listener reacts only to additions; edits, removals, moves and cancellation do
     * nothing, so the list never drops or updates an entry already shown.
     */
    private void initializeChildEventListener() {
        // Detaches the old instance first so it can't stay registered after the field points to a
        // new one.
        if (childEventListener != null) {
            query.removeEventListener(childEventListener);
        }
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                displayEntry(dataSnapshot);

            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaching makes Firebase deliver every existing child once through onChildAdded, then
        // each later addition.
        query.addChildEventListener(childEventListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // entryArrayList is kept across stop and start, so the replay on the next onStart adds
        // only entries not seen yet.
        query.removeEventListener(childEventListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in onCreateView; a new view opens its own.
        realm.close();
    }

    /**
     * Each menu pick saves one entry for dateToShow, which may be a day chosen in the calendar
     * rather than today.
     */
    private void showPopUp() {
        PopupMenu addPopupMenu = new PopupMenu(ctx, addButton);
        addPopupMenu.getMenuInflater().inflate(R.menu.add_popup_menu, addPopupMenu.getMenu());
        addPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                String entryMenuTitle = menuItem.getTitle().toString();
                double weight = getWeightByString(entryMenuTitle);
                saveEntry(dateToShow, weight, entryMenuTitle);
                return true;
            }
        });
        addPopupMenu.show();
    }

    private void testTodayEntries() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        // calendar.add accumulates, so after step i the date lies 1 + i(i+1)/2 days back; only
        // even steps save, giving 1, 4 and 11 days back for i = 0, 2 and 4, and 106 for i = 14.
        for (int i = 0; i < 15; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, -i);
            SimpleDateFormat formatForFullDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String fullDate = formatForFullDate.format(calendar.getTime());
            if (i % 2 == 0) {
                saveEntry(fullDate, 14.31, "330 ml bottle - 14.31 g");
                saveEntry(fullDate, 19.71, "600 ml bottle - 19.71 g");
            }
        }
    }

    private String getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatForShortDate = new SimpleDateFormat("yyyy-MM-dd");
        // All three format calls use the same Calendar instant, so the adapter, the header and the
        // return value get the same string.
        adapter.setBriefDate(formatForShortDate.format(calendar.getTime()));
        addPlasticTextView.setText(formatForShortDate.format(calendar.getTime()));
        return formatForShortDate.format(calendar.getTime());
    }

    private double getWeightByString(String entryMenuTitle) { // extract weight from menu item title
        String decimalExtracting = "([0-9]+[.][0-9]+)"; // extract number with decimal point
        Pattern pattern = Pattern.compile(decimalExtracting);
        Matcher matcher = pattern.matcher(entryMenuTitle);
        // Example: "600 ml bottle - 19.71 g" yields only "19.71", since 600 has no decimal point;
        // 19.71 * 100 rounds to 1971, giving 19.71 again. A title with no decimal number leaves
        // the list empty, and get(-1) below throws IndexOutOfBoundsException.
        ArrayList<String> regexList = new ArrayList<>();
        while (matcher.find()) { // add all decimal number to the list
            regexList.add(matcher.group());
        }
        return Math.round(Double.parseDouble(regexList.get(regexList.size() - 1))*100.0)/100.0; // return last item of list and round to 2 digits
    }



    /**
     * The Realm record, with every flag false, is created before the remote write, and the sums
     * run only after Firebase reports that write successful; a failed write adds to no sum and
     * leaves all its flags false.
     */
    private void saveEntry(final String date, final double weight, String description) {
        // push().getKey() makes a unique key on the client without a network round trip; the same
        // key names both the Firebase child and the Realm record.
        final String key = entriesRef.child(currentUser.getUid()).push().getKey();

        final PlasticEntry entry = new PlasticEntry(date, weight, key, description);
        createRealmEntry(key, weight, date);
        // Same node as entriesRef.child(uid).child(key); updateChildren writes the entry's fields
        // there.
        rootReference.child("Entries").child(currentUser.getUid()).child(key).updateChildren(entry.toMap())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "saveEntry task: " + date + " - " + weight + " successful!");

                            // The four transactions run independently, and each sets only its own
                            // Realm flag on commit, so a record can end with some flags set and
                            // others not.
                            updateSum(weight, userSumRef, key);
                            updateSum(weight, totalSumRef, key);
                            // Both daily sums use the entry's own date, as the replay in
                            // MainActivity does.
                            updateTodayDailyUserSum(date, weight, key);
                            updateDailySumOfAllUsers(date, weight, key);

                        }
                    }
                });
    }

    /**
     * Adds newWeight to the number at sumRef and, on commit, marks the Realm record for key.
     * Firebase may run doTransaction more than once if the stored value changes meanwhile, so it
     * computes only from mutableData. Example: a stored 100.5 plus 14.31 becomes about 114.81.
     */
    public void updateSum(final double newWeight, final DatabaseReference sumRef, final String key) {
        sumRef.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                try {
                    // An empty node gives null, and reading a number from null throws
                    // NullPointerException. That is how the first write stores newWeight as the
                    // starting value. A whole sum is read back as a Long, so any Number is taken.
                    double result = ((Number) mutableData.getValue()).doubleValue() + newWeight; // add newWeight to the current sum
                    mutableData.setValue(result);
                } catch (NullPointerException e) {
                    mutableData.setValue(newWeight);
                    return Transaction.success(mutableData);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                // Without a commit, the Realm flag stays false.
                if (!committed) {
                    return;
                }
                // refName tells updateSumRealm which flag to set; a reference equal to neither
                // field leaves it unmatched, and no flag is set.
                String refName = "";
                if (sumRef.equals(userSumRef)) {
                    refName = "userSumRef";
                } else if (sumRef.equals(totalSumRef)) {
                    refName = "totalSumRef";
                }
                functions.updateSumRealm(key, refName);
            }
        }); // runTransaction
    }

    /**
     * Entries of other days are dropped; contains, which relies on PlasticEntry.equals, skips
     * entries already shown.
     */
    private void displayEntry(@NonNull DataSnapshot dataSnapshot) {
        PlasticEntry currentEntry = dataSnapshot.getValue(PlasticEntry.class);
        if (!entryArrayList.contains(currentEntry)) {
            // Substring match: a short date matches both a stored yyyy-MM-dd value and a full
            // yyyy-MM-dd HH:mm:ss timestamp of that day.
            if (currentEntry.date.contains(dateToShow)) {
                entryArrayList.add(currentEntry);
                adapter.addNewEntryModel(currentEntry);
            }
        }
    }


    /**
     * Same add-or-start transaction as updateSum, at Daily User Sums/uid/date, so each distinct
     * date string gets its own node; on commit it sets the per-user daily flag.
     */
    public void updateTodayDailyUserSum(final String date, final double newWeight, final String key) { // key of the entry to save
        rootReference.child("Daily User Sums").child(currentUser.getUid()).child(date)
                .runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                        try {
                            double result = ((Number) mutableData.getValue()).doubleValue() + newWeight;
                            mutableData.setValue(result);
                        } catch (NullPointerException e) {
                            mutableData.setValue(newWeight);
                            return Transaction.success(mutableData);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                        if (!committed) {
                            return;
                        }
                        functions.updateTodayDailyUserSumRealm(key);
                    }
                });
    }

    /**
     * Same pattern at Daily Sums/date, one total of all users per date; the first write to a date
     * logs the NullPointerException before starting the sum at newWeight.
     */
    public void updateDailySumOfAllUsers(final String date, final double newWeight, @NonNull final String saveEntryKey) {

        rootReference.child("Daily Sums").child(date)
                .runTransaction(new Transaction.Handler() {
                    @NonNull
                    @Override
                    public Transaction.Result doTransaction(@NonNull MutableData mutableData) {
                        try {
                            double result = ((Number) mutableData.getValue()).doubleValue() + newWeight;
                            mutableData.setValue(result);
                        } catch (NullPointerException e) {
                            Log.e(TAG, "doTransaction: " + e.getMessage());
                            mutableData.setValue(newWeight);
                            return Transaction.success(mutableData);
                        }
                        return Transaction.success(mutableData);
                    }

                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, boolean committed, @Nullable DataSnapshot dataSnapshot) {
                        if (!committed) {
                            return;
                        }
                        functions.updateDailySumOfAllUsersRealm(saveEntryKey);
                    }
                });
    }

    public void createRealmEntry(final String key, final double weight, final String date) {
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // createObject sets the primary key at creation and throws if a record with that
                // key already exists.
                EntryRealmModel entryRealmModel = realm.createObject(EntryRealmModel.class, key);
                entryRealmModel.setWeight(weight);
                entryRealmModel.setDate(date);
                entryRealmModel.setDefaultBooleans();
            }
        });
        // Logged as soon as the transaction is queued, before it has necessarily run.
        Log.d(TAG, "createRealmEntry: created - " + key);

    }

    private void showCalendarDialog() {
        // The cast requires this fragment to be hosted by MainActivity; offline, only a toast is
        // shown.
        if (((MainActivity) ctx).isConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_calendar, null);
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            CalendarView calendarView = dialogView.findViewById(R.id.calendarView);
            calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
                @Override
                public void onSelectedDayChange(@NonNull CalendarView calendarView, int year, int month, int dayOfMonth) {
                    SimpleDateFormat formatForShortDate = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    // CalendarView reports a 0-based month, which is the same as Calendar.set
                    // expects, so month passes through unchanged.
                    calendar.set(year, month, dayOfMonth);
                    String selectedDate = formatForShortDate.format(calendar.getTime());

                    // Set before the new listener is attached, because the entries it replays are
                    // filtered against this value.
                    dateToShow = selectedDate;
                    addPlasticTextView.setText(selectedDate);

                    // Restarting the listener replays all of the user's entries so the chosen
                    // day's can be picked out; the list and adapter are emptied so the previous
                    // day's entries go.
                    query.removeEventListener(childEventListener);
                    initializeChildEventListener();
                    query.addChildEventListener(childEventListener);
                    adapter.setBriefDate(selectedDate);
                    entryArrayList.clear();
                    adapter.clearEntryModels();
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else { // if user not connected, show toast
            Toast.makeText(ctx, R.string.calendar_warning, Toast.LENGTH_SHORT).show();
        }

    }


}
