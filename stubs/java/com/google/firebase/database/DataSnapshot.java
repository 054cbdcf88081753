package com.google.firebase.database;

/** Stand-in for Firebase's DataSnapshot: one node as Map, List, String, Long, Double or Boolean; null when missing. */
public class DataSnapshot {

    private final Object mValue;

    DataSnapshot(Object value) {
        mValue = value;
    }

    public boolean exists() {
        return mValue != null;
    }

    public Object getValue() {
        return mValue;
    }
}
