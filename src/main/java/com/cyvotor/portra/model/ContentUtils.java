/*
 * Shared checks for a content key: whether the item counts as new, and whether its directory
 * exists on disk.
 */
package com.cyvotor.portra.model;

import android.content.Context;

import com.cyvotor.portra.core.PreferenceManager;

import java.io.File;

import my.photo.lab.app.free.provider.ContentProvider;

public class ContentUtils {

    /**
     * Time is in seconds, and a week is 604800 of them. With now = 1,000,000 and updateAt =
     * 400,000, the test is 400,000 > 395,200, so the item is new unless the key is active.
     */
    public boolean isNew(Context context, String key, long updateAt) {
        long week = 7 * 24 * 60 * 60;
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        boolean isActiveContent = PreferenceManager.isActiveContent(context, key);
        if (updateAt > (currentTimeStamp - week) && !isActiveContent) {
            return true;
        }
        return false;
    }


    public boolean isDownloaded(Context context, String key) {
        File fileDir = ContentProvider.getInstance(context).getFilterDir(key, false);
        if (fileDir.isDirectory() && fileDir.exists()) {
            return true;
        }
        return false;
    }


}
