package lemon.com.plasticcalc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shows the signed-in user's plastic total from "User sum/<uid>" and the all-user total from
 * "Total sum", both rounded to two decimals.
 */
public class TotalFragment extends Fragment {
    private final String TAG = "Total Fragment";
    private TextView allUsersAmount;
    private TextView currentUserPlasticAmount;
    private Context ctx;

    private FirebaseUser currentUser;
    private DatabaseReference rootReference, userSumRef, totalSumRef, entriesRef;
    private ValueEventListener sumListener;
    private FirebaseAuth mAuth;


    public TotalFragment(){

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        /** Android lifecycle methods */

        View view = inflater.inflate(R.layout.fragment_total, container, false);

        currentUserPlasticAmount = view.findViewById(R.id.currentUserPlasticAmount);
        allUsersAmount = view.findViewById(R.id.allUsersAmount);

        initializeFields();

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        // One listener serves both references, and onDataChange tells them apart by the snapshot's
        // key.
        userSumRef.addValueEventListener(sumListener);
        totalSumRef.addValueEventListener(sumListener);
    }

    @Override
    public void onStop(){
        super.onStop();
        userSumRef.removeEventListener(sumListener);
        totalSumRef.removeEventListener(sumListener);
    }

    /**
     * initializeFields()
     * Initializes the FirebaseUser fields needed to get the currently signed in user, the DatabaseReferences used to read/write from the database, and the ValueEventListener sumListener initialized with Firebase's anonymous implementation
     */
    public void initializeFields(){
        //get the context from the getContext() method
        ctx = getContext();

        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        rootReference = FirebaseDatabase.getInstance().getReference();
        entriesRef = rootReference.child("Entries");
        // Needs a signed-in user, because currentUser is dereferenced here and in the listener.
        userSumRef = rootReference.child("User sum").child(currentUser.getUid());
        totalSumRef = rootReference.child("Total sum");

        sumListener = new ValueEventListener()
        {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                //if the user's id is the key
                if(dataSnapshot.getKey().equals(currentUser.getUid())){
                    displayEntry(dataSnapshot, currentUserPlasticAmount);
                } else if (dataSnapshot.getKey().equals("Total sum")){ //if the snapshot is the total register
                    displayEntry(dataSnapshot, allUsersAmount);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
    }

    /**
     * displayEntry(DataSnapshot ds, TextView tv)
     * @param - DataSnapshot is the sub branch of data to be used
     * @param - TextView is where the data is to be set
     * Gets the data from the dataSnapshot, rounds it, and sets it to the textView given
     */
    private void displayEntry(DataSnapshot ds, TextView tv){
        double value = 0;
        try{
            value = ds.getValue(Double.class);
            // Rounds to two decimals, so 3.14159 becomes 3.14. A missing value unboxes null,
            // throws, and is shown as 0.0.
            value = Math.round(value * 100.00) / 100.00;
        } catch(NullPointerException e){
            value = 0;
        }
        tv.setText(String.valueOf(value));
    }
}
