/*
 * Callback pair for the outcome of saving a file, visible only inside this package.
 */
package com.cyvotor.portra.listener;

import java.io.File;

interface FileSaveListener {
    void onFileSaved(boolean isSuccess, File file);

    void onFileSaveError();
}
