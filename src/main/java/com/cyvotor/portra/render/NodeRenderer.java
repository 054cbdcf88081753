/*
 * Loads the native kuru-service library when the class is first initialized and forwards the tag
 * node's scale and opacity to native code. Each setter wraps its call in a Runnable queued on the
 * ContentView, so it runs later on the view's render thread and reads the renderer handle at that
 * moment rather than at the call.
 */
package com.cyvotor.portra.render;

import com.cyvotor.portra.view.ContentView;

/**
 * Sets the tag node's scale and opacity on the view's content renderer, on its GL thread.
 */
public class NodeRenderer {

    static {
        System.loadLibrary("kuru-service");
    }

    private ContentView mContentView;

    public NodeRenderer(ContentView contentView) {
        mContentView = contentView;
    }

    public void setTagNodeScale(final float scale) {
        mContentView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetTagNodeScale(mContentView.getContentRendererHandle(), scale);
            }
        });
    }

    public void setTagNodeOpacity(final float opacity) {
        mContentView.queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeSetTagNodeOpacity(mContentView.getContentRendererHandle(), opacity);
            }
        });
    }

    private static native void nativeSetTagNodeScale(long rendererHandle, float scale);
    private static native void nativeSetTagNodeOpacity(long rendererHandle, float opacity);
}
