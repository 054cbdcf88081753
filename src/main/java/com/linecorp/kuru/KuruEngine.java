/*
 * Loads the native "kuru" library when the class loads and gives static access to it. It passes
 * the app's asset manager and a contents directory to native code, and exposes engine handles that
 * callers create, activate, draw with and release. initialize does its setup inside
 * runWithSafeState, so the native render state is saved first and put back afterwards.
 */
package com.linecorp.kuru;

import android.content.Context;
import android.content.res.AssetManager;

public class KuruEngine {

    /**
     * Set by the first initialize call with a non-null context. Later initialize calls then return
     * at once, and release does nothing until it is set.
     */
    private static boolean isInitialized = false;

    static {
        System.loadLibrary("kuru");
    }

    public static void initialize(final Context context, final String externalDirectory) {
        if (context == null || isInitialized) {
            return;
        }
        isInitialized = true;
        runWithSafeState(new Runnable() {
            @Override public void run() {
                internalSetAssetmanager(context.getAssets(), externalDirectory);
                frame();
            }
        });
    }
    public static void initialize(Context context) {
        // Default directory is the absolute path of the app's private "contents" directory, with a
        // trailing slash appended.
        initialize(context, context.getDir("contents", Context.MODE_PRIVATE).getAbsolutePath() + "/");
    }
    public static void setAssetManager(Context context, String externalDirectory) {
        internalSetAssetmanager(context.getAssets(), externalDirectory);
    }
    public static void setAssetManager(Context context) {
        internalSetAssetmanager(context.getAssets(), context.getDir("contents", Context.MODE_PRIVATE).getAbsolutePath() + "/");
    }
    private static native void internalSetAssetmanager(AssetManager assetManager, String externalDirectory);
    public static native long createEngine();
    public static native void active(long engineHandle);
    private static native float internalFrame(long engineHandle);
    private static native long saveRenderState();
    private static native void restoreRenderState(long handle);
    public static native void internalRelease(long engineHandle);

    public static float frame() {
        return frame(0);
    }
    public static float frame(long engineHandle) {
        return internalFrame(engineHandle);
    }
    /**
     * Saves the native render state, runs the task and restores the saved state. If the task
     * throws, restoreRenderState is skipped.
     */
    public static void runWithSafeState(Runnable runnable) {
        long engineState = saveRenderState();
        runnable.run();
        restoreRenderState(engineState);
    }
    public static void release(long engineHandle) {
        if (isInitialized) {
            internalRelease(engineHandle);
        }
    }
    public static void release() {
        release(0);
    }

}
