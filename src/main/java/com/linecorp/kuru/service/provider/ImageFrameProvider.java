/*
 * Supplies a still PNG as the frame source. The constructor decodes it through native code, and
 * each updateTexture after an invalidate uploads it to a native-managed texture and sends the RGBA
 * bytes to the frame-data listener. Orientation is fixed at 180 for data and 0 for objects, the
 * image is reported as mirrored, and the matrix does aspect scaling only.
 */
package com.linecorp.kuru.service.provider;

import android.graphics.ImageFormat;
import android.opengl.Matrix;

import com.linecorp.kuru.service.FrameProvider;

public class ImageFrameProvider extends FrameProvider {
    private byte[] mData;
    private int mWidth, mHeight, mStride;
    private long mHandle;
    private int mTextureId;
    private float[] mMatrix;
    /**
     * Starts true so the first updateTexture uploads the image.
     */
    private boolean mInvalidated = true;

    public ImageFrameProvider(String path) {
        // Allocated before the update, which fills this array in place.
        mMatrix = new float[16];
        updateVertexTranslateMatrix();
        loadImageData(path);
    }

    @Override
    public int getTextureId() {
        return mTextureId;
    }

    @Override
    public float[] getMatrix() {
        return mMatrix;
    }

    public void invalidate() {
        mInvalidated = true;
    }

    @Override
    public boolean updateTexture(int displayOrientation) {
        // Returns false without touching GL until invalidate is called.
        if (!mInvalidated) {
            return false;
        }

        loadTexture();
        return true;
    }

    @Override
    public int getFrameWidth() {
        return mWidth;
    }

    @Override
    public int getFrameHeight() {
        return mHeight;
    }

    @Override
    public int getDataFormat() {
        return ImageFormat.FLEX_RGBA_8888;
    }

    @Override
    public int getDataOrientation(int displayOrientation) {
        return 180;
    }

    @Override
    public int getObjectOrientation(int deviceOrientation) {
        return 0;
    }

    @Override
    public boolean isMirrored() {
        return true;
    }

    @Override
    public void onSurfaceCreated(int displayOrientation, int deviceRotation) {
        // Rebuilt because the view size may differ on a new surface.
        updateVertexTranslateMatrix();
        // A new surface has a new GL context, so the texture is uploaded again.
        invalidate();
    }

    @Override
    public void onSurfaceChanged(int displayOrientation, int deviceRotation) {
        updateVertexTranslateMatrix();
    }

    @Override
    public void onSurfaceDestroyed() {

    }

    private void loadImageData(String path) {
        final String prefix = "file:///android_asset/";
        if (path.startsWith(prefix)) {
            path = path.substring(prefix.length(), path.length());
        }
        // The native reader fills res with width then height.
        int[] res = new int[2];
        mData = nativeReadPng(path, res);
        mWidth = res[0];
        mHeight = res[1];
        // Four bytes per pixel, matching the RGBA data format reported.
        mStride = mWidth * 4;
    }

    private void loadTexture() {
        // Any earlier native texture is released before a new one is created from the same bytes.
        if (mHandle > 0) {
            nativeReleaseTexture(mHandle);
            mHandle = 0;
        }
        mHandle = nativeCreateTexture(mWidth, mHeight, mData);
        mTextureId = nativeGetTextureId(mHandle);
        mInvalidated = false;

        // The listener receives the whole decoded buffer on every upload.
        if (mFrameDataChangedListener != null) {
            mFrameDataChangedListener.onFrameDataReceived(mData, mWidth, mHeight, mStride);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The native texture handle is released when the object is collected.
        nativeReleaseTexture(mHandle);
        mHandle = 0;
    }

    @Override
    public void setViewAspectRatio(float aspectRatio) {
        super.setViewAspectRatio(aspectRatio);
        updateVertexTranslateMatrix();
    }

    private void updateVertexTranslateMatrix() {
        float scale;
        // Written in place, so an array already returned by getMatrix sees the new values.
        Matrix.setIdentityM(mMatrix, 0);
        scale = getAspectRatioScale();
        if (scale < 1) {
            Matrix.scaleM(mMatrix, 0, 1 / scale, 1, 1);
        } else {
            Matrix.scaleM(mMatrix, 0, 1, scale, 1);
        }
    }

    private static native long nativeCreateTexture(int width, int height, byte[] data);
    private static native byte[] nativeReadPng(String filePath, int[] res);
    private static native void nativeReleaseTexture(long handle);
    private static native int nativeGetTextureId(long handle);
}
