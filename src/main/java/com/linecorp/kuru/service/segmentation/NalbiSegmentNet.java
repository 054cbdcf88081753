/*
 * Wraps a native segmentation network from the nalbi-segment and kuru-service libraries. The
 * constructor picks weight files by net type and creates the native net. segment runs the net on
 * one frame and keeps the resulting native image handle, and updateTexture uploads that image to a
 * texture. The two calls alternate through mNeedToUpdateTexture: segment skips frames until
 * updateTexture has used the last result. Both take mLockObj around the native calls that touch
 * mImageHandle, and close frees both native handles.
 */
package com.linecorp.kuru.service.segmentation;

import androidx.annotation.IntDef;

import java.io.Closeable;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NalbiSegmentNet implements Closeable {

    /**
     * The native code reads its weights from these fixed paths on external storage.
     */
    private static final String REALTIME_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_realtime_ver_0.0.1_two_people.bin";

    private static final String IMAGE_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_image_ver_0.0.0.bin";

    private static final String REALTIME_2_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_realtime_ver_0.2.0.bin";

    private static final String IMAGE_2_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_image_ver_0.2.0.bin";

    private static final String REALTIME_3_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_realtime_ver_0.3.0.bin";

    private static final String REALTIME_4_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_realtime_ver_0.4.0.bin";

    private static final String REALTIME_5_PORTRAIT_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_realtime_ver_0.5.0_portrait.bin";

    private static final String REALTIME_5_6_LANDSCAPE_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_realtime_ver_0.5.6_landscape.bin";

    private static final String REALTIME_5_7_LANDSCAPE_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_realtime_ver_0.5.7_landscape.bin";
    private static final String REALTIME_5_LANDSCAPE_WEIGHT_PATH = "/mnt/sdcard/nalbi/model_realtime_ver_0.5.0_landscape.bin";

    /**
     * These values are passed unchanged to nativeCreate and nativeSegment.
     */
    public static final int NET_TYPE_REALTIME = 0;
    public static final int NET_TYPE_IMAGE = 1;
    public static final int NET_TYPE_REALTIME_2 = 2;
    public static final int NET_TYPE_IMAGE_2 = 3;
    public static final int NET_TYPE_REALTIME_3 = 4;
    public static final int NET_TYPE_REALTIME_4 = 5;
    public static final int NET_TYPE_REALTIME_5 = 6;

    /**
     * Rotation codes are indexes 0 to 3, not degrees; NalbiSegmentation converts degrees into
     * them.
     */
    public static final int ROTATION_TYPE_CLOCKWISE_0 = 0;
    public static final int ROTATION_TYPE_CLOCKWISE_90 = 1;
    public static final int ROTATION_TYPE_CLOCKWISE_180 = 2;
    public static final int ROTATION_TYPE_CLOCKWISE_270 = 3;

    public static final int POST_PROCESS_TYPE_NONE = 0;
    public static final int POST_PROCESS_TYPE_ACCUM_MASK = 1;
    public static final int POST_PROCESS_TYPE_ACCUM_MASK_WITH_SHIFT = 2;
    public static final int POST_PROCESS_TYPE_ACCUM_MASK_IF_NOT_MOVE = 3;
    public static final int POST_PROCESS_TYPE_ACCUM_IOU = 4;

    /**
     * Tells the native code how to read the frame buffer. NalbiSegmentation sends YUV for camera
     * frames and RGBA for all other frames.
     */
    public static final int SOURCE_DATA_TYPE_RGBA = 0;
    public static final int SOURCE_DATA_TYPE_YUV = 1;

    static {
        System.loadLibrary("nalbi-segment");
        System.loadLibrary("kuru-service");
    }

    /**
     * mImageHandle starts at 0 and is replaced by each nativeSegment result, and it is passed back
     * in on the next call.
     */
    private long mHandle;
    private long mImageHandle;
    private int mType;
    private Object mLockObj = new Object();
    /**
     * True from a segment result until its upload. It gates both methods, so each result is
     * uploaded at most once and a new frame cannot replace a result that has not been uploaded.
     */
    private boolean mNeedToUpdateTexture = false;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({NET_TYPE_REALTIME,
            NET_TYPE_IMAGE,
            NET_TYPE_REALTIME_2,
            NET_TYPE_IMAGE_2,
            NET_TYPE_REALTIME_3,
            NET_TYPE_REALTIME_4,
            NET_TYPE_REALTIME_5})
    public @interface NetType {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ROTATION_TYPE_CLOCKWISE_0,
            ROTATION_TYPE_CLOCKWISE_90,
            ROTATION_TYPE_CLOCKWISE_180,
            ROTATION_TYPE_CLOCKWISE_270})
    public @interface RotationType {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({POST_PROCESS_TYPE_NONE,
            POST_PROCESS_TYPE_ACCUM_MASK,
            POST_PROCESS_TYPE_ACCUM_MASK_WITH_SHIFT,
            POST_PROCESS_TYPE_ACCUM_MASK_IF_NOT_MOVE,
            POST_PROCESS_TYPE_ACCUM_IOU})
    public @interface PostProcessType {}

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SOURCE_DATA_TYPE_RGBA,
            SOURCE_DATA_TYPE_YUV})
    public @interface SourceDataType {}

    NalbiSegmentNet(@NetType int type) {
        mType = type;

        // Only NET_TYPE_REALTIME_5 sets a landscape path; every other type leaves it null. An
        // unlisted type leaves both paths null.
        String path = null; // default portrait
        String landscapePath = null;

        switch (mType) {
            case NET_TYPE_REALTIME:
                path = REALTIME_WEIGHT_PATH;
                break;
            case NET_TYPE_IMAGE:
                path = IMAGE_WEIGHT_PATH;
                break;
            case NET_TYPE_REALTIME_2:
                path = REALTIME_2_WEIGHT_PATH;
                break;
            case NET_TYPE_IMAGE_2:
                path = IMAGE_2_WEIGHT_PATH;
                break;
            case NET_TYPE_REALTIME_3:
                path = REALTIME_3_WEIGHT_PATH;
                break;
            case NET_TYPE_REALTIME_4:
                path = REALTIME_4_WEIGHT_PATH;
                break;
            case NET_TYPE_REALTIME_5:
                path = REALTIME_5_PORTRAIT_WEIGHT_PATH;
                landscapePath = REALTIME_5_7_LANDSCAPE_WEIGHT_PATH;
                break;
        }

        mHandle = nativeCreate(mType, path, landscapePath);
    }

    @Override
    public void close() throws IOException {
        // Also releases the image handle, which is still 0 if no frame was ever segmented.
        nativeRelease(mHandle);
        nativeReleaseImage(mImageHandle);
    }

    void segment(byte[] imageData,
                 int width,
                 int height,
                 int stride,
                 float horizontalRatio,
                 float verticalRatio,
                 @RotationType int rotationType,
                 @RotationType int reverseRotationType,
                 boolean mirror,
                 @PostProcessType int postProcessType,
                 @SourceDataType int sourceDataType) {
        if (!mNeedToUpdateTexture) {
            // swapSize is true for a portrait buffer with no quarter turn, such as 720x1280 with
            // rotation type 0 or 2. It is also true for a landscape buffer with a quarter turn,
            // such as 1280x720 with type 1 or 3. A square frame never sets it.
            boolean swapSizePortrait = width < height && ((rotationType == ROTATION_TYPE_CLOCKWISE_0) || (rotationType == ROTATION_TYPE_CLOCKWISE_180));
            boolean swapSizeLandscape = width > height && ((rotationType == ROTATION_TYPE_CLOCKWISE_90) || (rotationType == ROTATION_TYPE_CLOCKWISE_270));
            boolean swapSize = swapSizePortrait || swapSizeLandscape;

            // The lock keeps updateTexture from uploading mImageHandle while nativeSegment is
            // replacing it.
            synchronized (mLockObj) {
                mImageHandle = nativeSegment(mHandle, mImageHandle, mType, imageData, width, height, stride, horizontalRatio, verticalRatio, rotationType, reverseRotationType, mirror, postProcessType, sourceDataType, swapSize);
                mNeedToUpdateTexture = true;
            }
        }
    }

    void updateTexture() {
        if (mNeedToUpdateTexture) {
            synchronized (mLockObj) {
                // Skips the upload when segmentation gave no image handle, but still clears the
                // flag so that the next frame is accepted.
                if (mImageHandle != 0) {
                    nativeUpdateTexture(mImageHandle);
                }
                mNeedToUpdateTexture = false;
            }
        }
    }

    private static native void nativeUpdateTexture(long imageHandle);

    private static native long nativeCreate(int type,
                                            String weightPath,
                                            String weightPathLandscape);

    private static native long nativeSegment(long handle,
                                             long imageHandle,
                                             int type,
                                             byte[] buffer,
                                             int width,
                                             int height,
                                             int stride,
                                             float horizontalRatio,
                                             float verticalRatio,
                                             int rotationType,
                                             int reverseRotationType,
                                             boolean mirror, int postProcessType,
                                             int sourceDataType,
                                             boolean swapSize);

    private static native void nativeRelease(long handle);
    private static native void nativeReleaseImage(long imageHandle);
}
