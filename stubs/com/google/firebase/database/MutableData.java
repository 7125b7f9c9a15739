/*
 * Stand-in for Firebase Realtime Database's MutableData (see FirebaseDatabase): the value that a
 * transaction reads and replaces.
 */
package com.google.firebase.database;

public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /** The stored value (a whole number is a Long, see FirebaseDatabase), or null when there is none. */
    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
