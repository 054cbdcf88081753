/*
 * Callbacks reporting camera open success, open failure with its exception, and close.
 */
package com.linecorp.kuru.service.listener;

interface CameraListener {
    void onCameraOpen();

    void onCameraOpenError(Exception e);

    void onCameraClose();
}
