/*
 * Single callback taking one overall success flag when loading completes.
 */
package com.cyvotor.portra.listener;

public interface PrepareLoaderListener {
    void onCompletion(boolean isAllSuccess);
}
