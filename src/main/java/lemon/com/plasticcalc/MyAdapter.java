/*
 * Shows the signed-in user's plastic entries as rows with a delete button, and keeps the remote
 * running totals in step when an entry is deleted. Rows come from entryModels, which the host
 * fills through addNewEntryModel and clearEntryModels. A delete goes from the row button to a
 * confirmation dialog (offered only when MainActivity reports a connection), then removes the
 * entry's database node. Only after that removal succeeds does it subtract the weight from four
 * sums: per user, overall, per user per day and all users per day. The two daily sums use
 * briefDate, so setBriefDate must be called before any delete.
 */
package lemon.com.plasticcalc;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    private final String TAG = "MyAdapterTag";

    private Context context;
    private LayoutInflater inflater;

    private DatabaseReference rootReference;
    private DatabaseReference entriesRef;
    private DatabaseReference userSumRef;
    private DatabaseReference totalSumRef;

    private FirebaseUser currentUser;
    private ArrayList<PlasticEntry> entryModels;
    

    private boolean connected;

    private String briefDate;
    private String todayDate;

    /**
     * currentUser must be non-null because its uid is read here to build the per-user sum path
     * "User sum/<uid>".
     */
    public MyAdapter(Context context, FirebaseUser currentUser) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        entryModels = new ArrayList<>();
        this.currentUser = currentUser;

        rootReference = FirebaseDatabase.getInstance().getReference();
        entriesRef = rootReference.child("Entries");
        userSumRef = rootReference.child("User sum").child(this.currentUser.getUid());
        totalSumRef = rootReference.child("Total sum");

    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView input_amount_tv;
        public TextView input_date_tv;
        public Button delete_entry_button;

        public MyViewHolder(View view) {
            super(view);
            input_amount_tv = view.findViewById(R.id.input_amount_tv);
            input_date_tv = view.findViewById(R.id.input_date_tv);
            delete_entry_button = view.findViewById(R.id.delete_entry_button);
        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.plastic_input_entry_layout, parent, false);
        return new MyViewHolder(view);
    }

    // method for filling out our views with data
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each row shows the entry's label and date text; its weight and key are only read again
        // when the delete button is pressed.
        PlasticEntry current = entryModels.get(position);
        holder.input_amount_tv.setText(current.label);
        holder.input_date_tv.setText(current.date);

        holder.delete_entry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(entryModels.get(position).key, entryModels.get(position).weight, position);

            }
        });
    }

    private void deleteUserEntry(String key, final double weight, final int position) {

        // The entry lives at "Entries/<uid>/<key>".
        entriesRef.child(currentUser.getUid()).child(key).removeValue()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The sums and the local list change only on success, so a failed remote
                        // removal leaves every total and the visible row as they were.
                        if (task.isSuccessful()) {
                            updateSum(weight, userSumRef, key);
                            updateSum(weight, totalSumRef, key);
                            updateDailyUserSum(weight, key);
                            updateDailySumOfAllUsers(briefDate, weight, key);
                            entryModels.remove(position);

                            // Rebinding every row gives each delete button a position that matches
                            // the shortened list.
                            notifyDataSetChanged();
                        }
                    }
                });
    }

    private void showDeleteDialog(final String key, final double weight, final int position) {
        // The context is cast to MainActivity, so this adapter must be built with that activity as
        // its context. When offline, only a toast is shown and nothing is deleted.
        connected = ((MainActivity) context).isConnected();
        if (!connected) {
            Toast.makeText(context, R.string.delete_warning, Toast.LENGTH_SHORT).show();
        } else {
            View warningWindow = ((MainActivity) context).getLayoutInflater().inflate(R.layout.dialog_delete_log, null);

            AlertDialog confirmDelete;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(warningWindow);
            confirmDelete = builder.create();
            confirmDelete.show();

            Button yesDelete = warningWindow.findViewById(R.id.yesDelete);

            yesDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed after the delete has only been started; the removal
                    // and sum updates finish later in their own callbacks.
                    deleteUserEntry(key, weight, position);

                    confirmDelete.dismiss();
                }
            });

            Button cancelDelete = warningWindow.findViewById(R.id.cancelDelete);

            cancelDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDelete.dismiss();
                }
            });
        }
    }

    /**
     * Subtracts newWeight from the number at ref inside a transaction; for example, a stored 150.0
     * and a weight of 20.0 leave 130.0.
     */
    private void updateSum(final double newWeight, DatabaseReference ref, final String key) {

        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // When the node is empty, getValue() yields null, the cast and doubleValue() throw
                // a NullPointerException, and the transaction succeeds with the node still empty.
                try {
                    // update database
                    mutableData.setValue(((Number) mutableData.getValue()).doubleValue() - newWeight);
                } catch (NullPointerException e) {
                    // at the beginning of an app field with total sum will be empty, so code above returns NPE.
                    return Transaction.success(mutableData);
                }
                return Transaction.success(mutableData);

            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

            }
        });
    }

    

    private void updateDailyUserSum(final double weight, final String key) {
        // The node is "Daily User Sums/<uid>/<briefDate>", so the subtraction hits whichever day
        // setBriefDate last stored.
        rootReference.child("Daily User Sums").child(currentUser.getUid()).child(briefDate).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                try {
                    mutableData.setValue(((Number) mutableData.getValue()).doubleValue() - weight);
                } catch (NullPointerException e) {
                    // at the beginning of an app field with the daily sum will be empty, so code above returns NPE.
                    return Transaction.success(mutableData);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

            }
        });
    }

    /**
     * date names the day node under "Daily Sums"; the caller passes briefDate.
     */
    private void updateDailySumOfAllUsers(final String date, final double newWeight, final String key) {
        rootReference.child("Daily Sums").child(date).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                try {
                    // Unlike the other two sums, an empty day node here is written as 0 instead of
                    // being left empty.
                    mutableData.setValue(((Number) mutableData.getValue()).doubleValue() - newWeight);
                } catch (NullPointerException e) {
                    // no sum stored for this day yet
                    mutableData.setValue(0);
                    return Transaction.success(mutableData);
                }
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {

            }
        });
    }


    @Override
    public int getItemCount() {
        return entryModels.size();
    }

    public void addNewEntryModel(PlasticEntry entryModel) {
        entryModels.add(entryModel);
        notifyDataSetChanged();
    }

    public void clearEntryModels() {
        entryModels.clear();
        notifyDataSetChanged();
    }

    /**
     * Sets the day key used by both daily sum updates during later deletes.
     */
    public void setBriefDate(String date) {
        briefDate = date;
    }

}
