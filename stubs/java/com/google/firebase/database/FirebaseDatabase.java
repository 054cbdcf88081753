package com.google.firebase.database;

/** Stand-in for Firebase Realtime Database: the tree is the JSON file ${stubs.firebase.dir}/database.json. */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }
}
