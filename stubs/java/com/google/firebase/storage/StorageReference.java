package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Stand-in for Firebase's StorageReference: the object is the file ${stubs.firebase.dir}/storage/<path>. */
public class StorageReference {

    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    /** Copies the object to destination on a background thread; a missing object fails the task. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(final File destination) {
        final TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                Files.copy(objectFile().toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
                source.setResult(new FileDownloadTask.TaskSnapshot());
            } catch (IOException e) {
                source.setException(e);
            }
        }).start();
        return source.getTask();
    }

    /** The object's bytes, for FirebaseImageLoader. */
    public InputStream openStream() throws IOException {
        return new FileInputStream(objectFile());
    }

    private File objectFile() {
        return new File(new File(System.getProperty("stubs.firebase.dir"), "storage"), mPath);
    }
}
