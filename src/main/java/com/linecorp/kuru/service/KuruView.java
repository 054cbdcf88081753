/*
 * Base GL view that ties together a FrameProvider, a native engine handle, frame handlers and
 * touch listeners. On each draw it asks the provider to update its texture and notifies the
 * handlers when the provider reports a change. It then passes the texture id, the capped viewport
 * size and the provider's matrix to the subclass's renderFrame. Raw frame bytes arrive through
 * onFrameDataReceived and go to every handler with the provider's mirroring and orientation
 * values. Surface callbacks call the superclass first, so the surface size and display orientation
 * are current before the engine, touch extension and provider are reset.
 */
package com.linecorp.kuru.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.linecorp.kuru.KuruEngine;
import com.linecorp.kuru.service.extension.KuruTouchExtension;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class KuruView extends RichSurfaceView implements FrameProvider.FrameDataChangedListener {
    protected abstract void renderFrame(int textureId, int width, int height, float[] transformationMatrix);

    private FrameProvider mFrameProvider;
    /**
     * Iterated in onDrawFrame and onFrameDataReceived. Adding or removing a handler from inside
     * one of those callbacks makes the ArrayList iterator throw ConcurrentModificationException.
     */
    public List<FrameHandler> mFrameHandlers = new ArrayList<>();

    /**
     * Native engine handle from KuruEngine.createEngine; 0 means none. It is released before each
     * replacement and when the surface is destroyed.
     */
    private long mEngineHandle = 0;
    private KuruTouchExtension mTouchExtension;

    public List<OnTouchListener> mTouchListeners = new ArrayList<>();

    static {
        System.loadLibrary("kuru-service");
    }

    public KuruView(Context context) {
        super(context);
        KuruEngine.setAssetManager(context);
    }

    public KuruView(Context context, AttributeSet attrs) {
        super(context, attrs);
        KuruEngine.setAssetManager(context);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        super.onAccuracyChanged(sensor, accuracy);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        super.onSensorChanged(event);
    }

    public FrameProvider getFrameProvider() {
        return mFrameProvider;
    }

    /**
     * The new provider must be non-null, because it is dereferenced right away.
     */
    public void setFrameProvider(FrameProvider frameProvider) {
        // Remove previous attached frame provider. onFrameDataReceived will no longer receive events.
        if (mFrameProvider != null) {
            mFrameProvider.setFrameDataChangedListener(null);
        }

        mFrameProvider = frameProvider;
        // Set new frame provider
        mFrameProvider.setFrameDataChangedListener(this);
        // Before the first onSurfaceChanged the surface height is 0, so the ratio starts at 1.
        // After it, a 1080x1920 surface gives 0.5625.
        mFrameProvider.setViewAspectRatio(mSurfaceHeight == 0 ? 1f : (float)mSurfaceWidth / mSurfaceHeight);
    }

    public void addFrameHandler(FrameHandler frameHandler) {
        mFrameHandlers.add(frameHandler);
    }

    public void removeFrameHandler(FrameHandler frameHandler) {
        mFrameHandlers.remove(frameHandler);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        if (mFrameProvider != null) {
            mFrameProvider.onSurfaceCreated(mDisplayOrientation, mDeviceOrientation);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        // Each surface change releases the previous engine handle, then creates and activates a
        // new one.
        if (mEngineHandle != 0) {
            KuruEngine.release(mEngineHandle);
        }
        mEngineHandle = KuruEngine.createEngine();
        KuruEngine.active(mEngineHandle);

        // Each surface change replaces the touch extension with a new one.
        removeTouchListener(mTouchExtension);
        mTouchExtension = new KuruTouchExtension();
        addTouchListener(mTouchExtension);

        if (mFrameProvider != null) {
            mFrameProvider.setViewAspectRatio((float)width / (float)height);
            mFrameProvider.onSurfaceChanged(mDisplayOrientation, mDeviceOrientation);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mFrameProvider != null) {
            mFrameProvider.onSurfaceDestroyed();
        }

        super.surfaceDestroyed(holder);
        removeTouchListener(mTouchExtension);
        if (mEngineHandle != 0) {
            KuruEngine.release(mEngineHandle);
            mEngineHandle = 0;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        int textureId = 0;
        // Without a provider, renderFrame receives texture 0 and an all-zero matrix.
        float[] transformationMatrix = new float[16];
        if (mFrameProvider != null) {
            boolean shouldNotify = mFrameProvider.updateTexture(mDisplayOrientation);
            textureId = mFrameProvider.getTextureId();
            transformationMatrix = mFrameProvider.getMatrix();

            if (shouldNotify) {
                for (FrameHandler frameHandler : mFrameHandlers) {
                    frameHandler.updateTexture(mFrameProvider);
                }
            }
        }

        // Passes the viewport size capped at 720 by RichSurfaceView, not the raw surface size.
        Size size = getViewportSize();
        renderFrame(textureId, size.getWidth(), size.getHeight(), transformationMatrix);
    }

    @Override
    public void onFrameDataReceived(
            byte[] data,
            int width,
            int height,
            int stride
    ) {
        // Both orientations are computed once, and the same values go to every handler.
        int dataOrientation = mFrameProvider.getDataOrientation(mDisplayOrientation);
        int objectOrientation = mFrameProvider.getObjectOrientation(mDeviceOrientation);

        for (FrameHandler frameHandler: mFrameHandlers) {
            frameHandler.frameReceived(
                mFrameProvider,
                data,
                width,
                height,
                stride,
                mFrameProvider.isMirrored(),
                dataOrientation,
                objectOrientation
            );
        }
    }

    public void addTouchListener(OnTouchListener listener) {
        mTouchListeners.add(listener);
    }
    public void removeTouchListener(OnTouchListener listener) {
        mTouchListeners.remove(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every listener receives the event even after one returns true, because |= always
        // evaluates its right side. The result is true if the superclass or any listener handled
        // the event.
        boolean touchEventIsAvailable = super.onTouchEvent(event);
        for (View.OnTouchListener touchListener: mTouchListeners) {
            touchEventIsAvailable |= touchListener.onTouch(this, event);
        }
        return touchEventIsAvailable;
    }
}
