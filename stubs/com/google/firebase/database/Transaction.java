/*
 * Stand-in for Firebase Realtime Database's Transaction (see FirebaseDatabase and
 * DatabaseReference.runTransaction).
 */
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    /**
     * Firebase also offers Transaction.abort(); this stub has only success.
     */
    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }
}
