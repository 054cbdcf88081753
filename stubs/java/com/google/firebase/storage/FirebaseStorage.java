package com.google.firebase.storage;

/** Stand-in for Firebase Storage: objects are the files under ${stubs.firebase.dir}/storage/. */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(path);
    }
}
