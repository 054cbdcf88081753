/*
 * No-op FileSaveListener, so callers can override only the callback they need.
 */
package com.cyvotor.portra.listener;

import java.io.File;

public class SimpleFileSaveListener implements FileSaveListener {
    @Override
    public void onFileSaved(boolean isSuccess, File file) {

    }

    @Override
    public void onFileSaveError() {

    }
}
