/*
 * Receives frames as a FrameHandler, passes each one to a NalbiSegmentNet of the type chosen at
 * construction, and forwards updateTexture to it. frameReceived turns the provider's view scale,
 * orientation and rotation into the net's arguments. It chooses YUV input for camera providers and
 * RGBA input for all others.
 */
package com.linecorp.kuru.service.segmentation;

import android.graphics.Bitmap;

import com.linecorp.kuru.service.FrameHandler;
import com.linecorp.kuru.service.FrameProvider;
import com.linecorp.kuru.service.provider.CameraFrameProvider;

import java.nio.ByteBuffer;

public class NalbiSegmentation implements FrameHandler {

    static {
        System.loadLibrary("kuru-service");
    }

    private NalbiSegmentNet mNalbi;

    public NalbiSegmentation(@NalbiSegmentNet.NetType  int type) {
        mNalbi = new NalbiSegmentNet(type);
    }

    @Override
    public void frameReceived(FrameProvider frameProvider,
                              byte[] frameBuffer,
                              int width,
                              int height,
                              int stride,
                              boolean shouldMirrored,
                              int orientation,
                              int rotation) {
        // Element 0 is passed as the horizontal ratio and element 1 as the vertical ratio.
        float[] scale = frameProvider.getViewScale();
        // Degrees become rotation codes. For example, orientation 270 with rotation 180 gives 450
        // % 360 = 90, which is type 1, and the reverse gives (360 - 180) % 360 = 180, which is
        // type 2. Rotation 0 gives a reverse of 360 % 360 = 0.
        mNalbi.segment(frameBuffer,
                width,
                height,
                stride,
                scale[0],
                scale[1],
                orientationToType((orientation + rotation) % 360),
                orientationToType((360 - rotation) % 360),
                shouldMirrored,
                NalbiSegmentNet.POST_PROCESS_TYPE_NONE,
                frameProvider instanceof CameraFrameProvider ? NalbiSegmentNet.SOURCE_DATA_TYPE_YUV : NalbiSegmentNet.SOURCE_DATA_TYPE_RGBA);
    }

    public static void createBitmap(byte[] buffer, int width, int height)  {
        Bitmap bitmap = Bitmap.createBitmap(width,
                height,
                Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(buffer));
        bitmap.recycle();
    }

    @Override
    public void updateTexture(FrameProvider frameProvider) {
        mNalbi.updateTexture();
    }

    private static @NalbiSegmentNet.RotationType int orientationToType(int orientation) {
        // Any value other than 90, 180 or 270, including negative values and values that are not
        // multiples of 90, falls back to 0 degrees.
        switch (orientation) {
            case 90:
                return NalbiSegmentNet.ROTATION_TYPE_CLOCKWISE_90;
            case 180:
                return NalbiSegmentNet.ROTATION_TYPE_CLOCKWISE_180;
            case 270:
                return NalbiSegmentNet.ROTATION_TYPE_CLOCKWISE_270;
        }
        return NalbiSegmentNet.ROTATION_TYPE_CLOCKWISE_0;
    }
}
