/*
 * Model for one downloadable content item, holding its id, storage path, display fields, version
 * range and timestamps. Instances are filled through setters, or by Gson when cached
 * ContentMetaData is parsed. isNew and isDownloaded pass uid and updateTimeStamp to the checks in
 * ContentUtils. downloadContent fetches the zip at filePath from Firebase Storage and extracts it
 * with FileHelper.unzip into the directory ContentProvider returns for uid. It reports the outcome
 * through a StroageDownloadListener.
 */
package com.cyvotor.portra.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.cyvotor.portra.core.FileHelper;
import com.cyvotor.portra.listener.StroageDownloadListener;

import java.io.File;
import java.io.IOException;

import my.photo.lab.app.free.provider.ContentProvider;

public class ContentBase extends ContentUtils {

    private boolean isAsset;
    private boolean isDownloaded;

    private String uid;
    private String filePath;
    private String name;
    private String status;
    private String thumbnailPath;
    private String minimumVersion;
    private String maximumVersion;
    private long createTimeStamp;
    private long updateTimeStamp;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public long getCreateTimeStamp() {
        return createTimeStamp;
    }

    public void setCreateTimeStamp(long createTimeStamp) {
        this.createTimeStamp = createTimeStamp;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public boolean isAsset() {
        return isAsset;
    }

    public void setAsset(boolean asset) {
        isAsset = asset;
    }

    /**
     * updateTimeStamp must be in seconds, because ContentUtils.isNew compares it with the current
     * time in seconds.
     */
    public boolean isNew(Context context) {
        return super.isNew(context, uid, updateTimeStamp);
    }

    public boolean isDownloaded(Context context) {
        return super.isDownloaded(context, uid);
    }

    public String getMinimumVersion() {
        return minimumVersion;
    }

    public void setMinimumVersion(String minimumVersion) {
        this.minimumVersion = minimumVersion;
    }

    public String getMaximumVersion() {
        return maximumVersion;
    }

    public void setMaximumVersion(String maximumVersion) {
        this.maximumVersion = maximumVersion;
    }

    /**
     * Resolves metadata.json inside the item's directory, whether or not that file exists yet.
     */
    public File getMetaDataFile(Context context) {
        return new File(ContentProvider.getInstance(context).getFilterDir(uid, false), "metadata.json");
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and that case counts as
     * offline.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return ni.isConnected();
    }

    /**
     * Downloads the zip at filePath from Firebase Storage into a temp file, then extracts it into
     * the uid directory. onDownloadStart fires before the request is made. With no network the
     * listener gets onFailure at once and no request is made; otherwise result callbacks arrive
     * later from the task listeners. The temp file is deleted on every path.
     */
    public synchronized void downloadContent(final Context context, final StroageDownloadListener listener) {

        // synchronized covers only setting up and issuing the request. The success and failure
        // callbacks run later, outside the lock.
        final StorageReference storageReference = FirebaseStorage.getInstance().getReference(filePath);

        Log.w("msg", "downloadContent 1");
        try {
            // uid is the temp-file prefix. createTempFile rejects prefixes shorter than three
            // characters with IllegalArgumentException, which propagates to the caller because
            // only IOException is caught here.
            final File zipTempFile = File.createTempFile(uid, ".zip");

            if (listener != null) {
                Log.w("msg", "downloadContent 2");
                listener.onDownloadStart();
            }

            if (!isNetworkConnected(context)) {
                zipTempFile.delete();
                if (listener != null) {
                    listener.onFailure(new Exception("No Internet !!"));
                }
                return;
            }

            Log.w("msg", "downloadContent 3 " + storageReference);
            // Listeners added without an executor run on the main thread, so the extraction below
            // runs there as well.
            storageReference.getFile(zipTempFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    try {
                        Log.w("msg", "downloadContent 4");
                        // The path overload deletes the zip itself. On an unreadable archive it
                        // also deletes the target directory and returns false, so onSuccess can
                        // arrive with false.
                        boolean isSuccess = FileHelper.unzip(zipTempFile.getAbsolutePath(),
                                ContentProvider.getInstance(context).getFilterDir(uid, true).getAbsolutePath());
                        // Normally the zip is already gone after unzip; this check covers any path
                        // where it was left behind.
                        if (zipTempFile.exists()) {
                            zipTempFile.delete();
                            Log.w("msg", "downloadContent 5");
                        }

                        if (listener != null) {
                            Log.w("msg", "downloadContent 6");
                            listener.onSuccess(isSuccess, ContentBase.this);
                        }
                    } catch (Exception e) {
                        Log.w("msg", "downloadContent 7");
                        zipTempFile.delete();
                        if (listener != null) {
                            listener.onFailure(e);
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    Log.w("msg", "downloadContent 8");
                    zipTempFile.delete();
                    if (listener != null) {
                        listener.onFailure(exception);
                    }
                }
            });
        } catch (IOException e) {
            Log.w("msg", "downloadContent 9");
            if (listener != null) {
                listener.onFailure(e);
            }
        }
    }
}
