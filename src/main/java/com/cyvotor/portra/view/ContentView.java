/*
 * Extends the Kuru content view to load one filter at a time from its folder, remember it, and
 * report it to a single listener. loadContent records the content and arms a one-shot flag; the
 * next renderFrame on the GL thread clears the flag and reports that frame's texture id. The
 * engine's own loaded callback is translated back into the remembered ContentBase. capture reads
 * the rendered pixels on the GL thread and delivers a Bitmap on the main thread. Neither report
 * reaches anyone until setContentLoadListener has been called.
 */
package com.cyvotor.portra.view;

import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glReadPixels;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.cyvotor.portra.model.ContentBase;
import com.linecorp.kuru.service.KuruContentView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import my.photo.lab.app.free.provider.ContentProvider;

/**
 * KuruContentView that loads filter contents by their folder and reports them as ContentBase.
 */
public class ContentView extends KuruContentView {

    public interface ContentLoadedListener {
        void onLoaded(ContentBase content);

        void onPreRenderLoaded(long textureId);
    }

    public interface ContentCaptureListener {
        void onCapture(Bitmap bitmap);
    }

    private ContentLoadedListener mContentLoadedListener;
    /**
     * The last content asked for; the engine's loaded callback reports the index read at render
     * time, which belongs to this content.
     */
    private ContentBase mContent;
    /**
     * Volatile because loadContent writes it on the calling thread while renderFrame reads and
     * clears it on the GL thread.
     */
    private volatile boolean mIsPreRenderPending;

    public ContentView(Context context) {
        super(context);
    }

    public ContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentLoadListener(ContentLoadedListener listener) {
        mContentLoadedListener = listener;
        // Replaces any engine listener set earlier; passing null leaves the adapter installed, but
        // the per-event null check then silences it.
        super.setContentLoadListener(new KuruContentView.ContentLoadedListener() {
            @Override
            public void onLoaded(int index) {
                if (mContentLoadedListener != null) {
                    mContentLoadedListener.onLoaded(mContent);
                }
            }
        });
    }

    public void loadContent(ContentBase content) {
        mContent = content;
        String path = ContentProvider.getInstance(getContext()).getFilterDir(content.getUid(), false).getAbsolutePath();
        // Only the folder path goes to the engine, which registers it and returns the index that
        // is loaded next.
        int index = addContents(new String[]{path});
        // The flag is set before loading, so the first frame drawn after this call reports its
        // texture.
        mIsPreRenderPending = true;
        super.loadContent(index);
    }

    public long getContentRendererHandle() {
        return mContentRendererHandle;
    }

    @Override
    protected void renderFrame(int textureId, int width, int height, float[] transformationMatrix) {
        if (mIsPreRenderPending) {
            mIsPreRenderPending = false;
            if (mContentLoadedListener != null) {
                mContentLoadedListener.onPreRenderLoaded(textureId);
            }
        }
        super.renderFrame(textureId, width, height, transformationMatrix);
    }

    /**
     * Reads the viewport on the GL thread; GL rows start at the bottom, so they are flipped into
     * the bitmap.
     */
    public void capture(final ContentCaptureListener listener) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Size size = getViewportSize();
                int width = size.getWidth();
                int height = size.getHeight();
                // Four bytes per RGBA pixel; for example, a 1080x1920 viewport needs 8,294,400
                // bytes.
                ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
                glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, buffer);

                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        int i = (y * width + x) * 4;
                        // Repacks each RGBA byte group into one ARGB int and writes source row y
                        // into row height-1-y; with height 4, row 0 lands in row 3.
                        pixels[(height - 1 - y) * width + x] = (buffer.get(i + 3) & 0xff) << 24
                                | (buffer.get(i) & 0xff) << 16 | (buffer.get(i + 1) & 0xff) << 8 | (buffer.get(i + 2) & 0xff);
                    }
                }
                final Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                // The bitmap is handed over on the main thread, so onCapture may touch views
                // directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCapture(bitmap);
                    }
                });
            }
        });
    }
}
