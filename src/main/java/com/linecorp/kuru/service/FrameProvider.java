/*
 * Base for frame sources. Subclasses supply a texture, its matrix, the frame size and
 * orientations, and push raw bytes through the registered FrameDataChangedListener. The base keeps
 * the view's aspect ratio, which the owning view sets, and derives from it how much the frame must
 * be scaled to cover the view.
 */
package com.linecorp.kuru.service;

public abstract class FrameProvider implements SurfaceView.SurfaceListener {
    public interface FrameDataChangedListener {
        void onFrameDataReceived(byte[] data, int width, int height, int stride);
    }

    protected FrameDataChangedListener mFrameDataChangedListener;

    protected float mViewAspectRatio = 1f;

    public abstract int getTextureId();

    public abstract int getDataFormat();

    public abstract boolean isMirrored();

    public abstract int getDataOrientation(int displayOrientation);

    public abstract int getObjectOrientation(int deviceOrientation);

    public abstract int getFrameWidth();

    public abstract int getFrameHeight();

    /**
     * Returns width over height, or 1 when the height is 0, so this ratio never divides by zero.
     */
    public float getFrameAspectRatio() {
        int frameHeight = getFrameHeight();
        if (frameHeight == 0) {
            return 1f;
        }
        return (float)getFrameWidth() / (float)frameHeight;
    }

    public void setViewAspectRatio(float viewAspectRatio) {
        mViewAspectRatio = viewAspectRatio;
    }

    protected float getAspectRatioScale() {
        float frameAspectRatio = getFrameAspectRatio();
        return mViewAspectRatio / frameAspectRatio;
    }

    /**
     * Scales one axis above 1 so the frame covers the view. A 1.78 frame in a 1.0 view gives x
     * 1.78 and y 1, and a 1.0 frame in a 1.78 view gives x 1 and y 1.78. A view ratio of 0 falls
     * back to the frame ratio, which gives 1, 1.
     */
    public float[] getViewScale() {
        float[] scale = new float[2];
        float frameAspectRatio = getFrameAspectRatio();
        float viewAspectRatio  = mViewAspectRatio == 0f ? frameAspectRatio : mViewAspectRatio;

        if (viewAspectRatio < frameAspectRatio) {
            scale[0] = (frameAspectRatio / viewAspectRatio);
            scale[1] = 1f;
        } else {
            scale[0] = 1f;
            scale[1] = 1f / (frameAspectRatio / viewAspectRatio);
        }
        return scale;
    }

    public abstract float[] getMatrix();

    public abstract boolean updateTexture(int displayOrientation);

    public void setFrameDataChangedListener(FrameDataChangedListener frameDataChangedListener) {
        mFrameDataChangedListener = frameDataChangedListener;
    }
}
