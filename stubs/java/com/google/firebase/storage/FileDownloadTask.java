package com.google.firebase.storage;

/** Stand-in for Firebase's FileDownloadTask; only its snapshot type is used. */
public class FileDownloadTask {

    public static class TaskSnapshot {
    }
}
