/*
 * Callbacks through which KuruView passes each texture update and each raw frame, with its
 * mirroring and orientation values, to registered handlers.
 */
package com.linecorp.kuru.service;

public interface FrameHandler {
    void updateTexture(FrameProvider frameProvider);
    void frameReceived(
        FrameProvider frameProvider,
        byte[] data,
        int width,
        int height,
        int stride,
        boolean shouldMirrored,
        int dataOrientation,
        int objectOrientation
    );
}
