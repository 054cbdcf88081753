/*
 * Callbacks for downloadContent: start, then either onSuccess with the extraction flag and item,
 * or onFailure.
 */
package com.cyvotor.portra.listener;

import com.cyvotor.portra.model.ContentBase;

public interface StroageDownloadListener {
    void onDownloadStart();

    void onSuccess(boolean isSuccess, ContentBase filterContent);

    void onFailure(Exception exceptionMessage);
}
