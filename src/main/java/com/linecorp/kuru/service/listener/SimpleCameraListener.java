/*
 * Implements every camera callback as a no-op, so subclasses override only the events they need.
 */
package com.linecorp.kuru.service.listener;

public class SimpleCameraListener implements CameraListener{
    @Override
    public void onCameraOpen() {

    }

    @Override
    public void onCameraOpenError(Exception e) {

    }

    @Override
    public void onCameraClose() {

    }
}
