/*
 * Draws selected content over the frame texture through a native content renderer. loadContent
 * only records the wanted index, from any thread. On the GL thread, renderFrame compares it with
 * the loaded index, loads the content on a change, renders, and then reports the load to the
 * listener on the main thread through an AsyncTask. Each surface change replaces the renderer
 * handle and forces a reload, and surface destruction releases the handle.
 */
package com.linecorp.kuru.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

public class KuruContentView extends KuruView {

    /**
     * volatile because loadContent writes it from the caller's thread while renderFrame reads it
     * on the GL render thread.
     */
    private volatile int mContentIndex = 0;
    /**
     * Native content renderer handle. 0 means no renderer currently exists.
     */
    protected long mContentRendererHandle = 0;
    private ContentLoadedListener mContentLoadedListener;
    /**
     * Starts at -1 so it differs from mContentIndex's initial 0, and the first frame loads content
     * 0. Set back to -1 with each new renderer, so its first frame loads the content again.
     */
    private int mCurrentContentIndex = -1;

    public interface ContentLoadedListener {
        void onLoaded(int index);
    }

    static {
        System.loadLibrary("kuru-service");
    }

    public KuruContentView(Context context) {
        super(context);
    }

    public KuruContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener may be null or set back to null; renderFrame and ContentLoadedTask both check
     * it before use.
     */
    public void setContentLoadListener(ContentLoadedListener contentLoadedListener) {
        mContentLoadedListener = contentLoadedListener;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        // Each surface change releases the previous renderer handle and creates a new one.
        if (mContentRendererHandle != 0) {
            nativeReleaseContentRenderer(mContentRendererHandle);
        }
        mContentRendererHandle = nativeCreateContentRenderer();
        mCurrentContentIndex = -1;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);

        if (mContentRendererHandle != 0) {
            nativeReleaseContentRenderer(mContentRendererHandle);
            mContentRendererHandle = 0;
        }
    }

    @Override
    protected void renderFrame(int textureId, int width, int height, float[] transformationMatrix) {
        boolean shouldNotifyContentLoaded = false;
        // Calling loadContent again with the index already loaded does no work. For example, after
        // loadContent(2), the next frame sees 2 differ from the current index and loads 2 once;
        // frames after that skip the load.
        if (mContentIndex != mCurrentContentIndex) {
            mCurrentContentIndex = mContentIndex;
            nativeLoadContent(mContentRendererHandle, mCurrentContentIndex);
            shouldNotifyContentLoaded = true;
        }

        nativeRender(mContentRendererHandle, textureId, width, height, transformationMatrix);

        if (shouldNotifyContentLoaded && mContentLoadedListener != null) {
            // The listener fires after the first frame drawn with the new content. It receives
            // the index loaded above.
            new ContentLoadedTask().execute(mCurrentContentIndex);
        }
    }

    public void loadContent(int index) {
        mContentIndex = index;
    }

    public int addContents(String[] assetPaths) {
        return nativeAddContents(assetPaths);
    }

    public String getContentThumbnail(int index) {
        return nativeGetContentThumbnailPath(index);
    }


    /**
     * Its only job is to reach the main thread. doInBackground stores the index, and
     * onPostExecute, which AsyncTask runs on the main thread, calls the listener if it is still
     * set.
     */
    class ContentLoadedTask extends AsyncTask<Integer, Void, Void> {
        private int contentIndex = -1;

        @Override
        protected Void doInBackground(Integer... params) {
            contentIndex = params[0];
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            if (mContentLoadedListener != null) {
                mContentLoadedListener.onLoaded(contentIndex);
            }
        }
    }

    private static native int nativeAddContents(String[] assetPaths);
    private static native String nativeGetContentThumbnailPath(int index);
    private static native long nativeCreateContentRenderer();
    private static native void nativeReleaseContentRenderer(long rendererHandle);
    private static native void nativeRender(long rendererHandle, int textureId, float width, float height, float[] transformationMatrix);
    private static native void nativeLoadContent(long rendererHandle, int index);
}
