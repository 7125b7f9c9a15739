/*
 * Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase).
 */
package com.google.firebase.database;

/**
 * Unlike Firebase's class, this stub has no getCode, getMessage or toException.
 */
public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError("User code called from the Firebase Database runloop threw an exception:\n" + e);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
