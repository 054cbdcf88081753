/*
 * Adds orientation tracking to the GL surface. The display rotation is read from the Activity's
 * window when the surface is created or changed. A rotation-vector sensor, registered from surface
 * creation until destruction, gives the device's rotation relative to that display rotation. Both
 * values are in degrees, in steps of 90, for subclasses to use. The viewport size it reports is
 * capped at 720 pixels on one side.
 */
package com.linecorp.kuru.service;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class RichSurfaceView extends SurfaceView implements SensorEventListener {
    protected int mDisplayOrientation = 0;
    /**
     * Device rotation relative to the display rotation: 0, 90, 180 or 270.
     */
    protected int mDeviceOrientation = 0;

    private SensorManager mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
    private Sensor mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

    private static final int VIEW_PORT_MAX_WITH = 720;

    public RichSurfaceView(Context context) {
        this(context, null);
    }

    public RichSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void startDeviceRotationMonitoring() {
        mSensorManager.registerListener(this, mRotationSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private void stopDeviceRotationMonitoring() {
        mSensorManager.unregisterListener(this);
    }

    /**
     * Caps the width when the display rotation is 0 or 180, and the height otherwise. It keeps the
     * aspect ratio and rounds the other side up. A 1080x1920 surface at rotation 0 gives 720x1280,
     * since 1920 * 720 / 1080 = 1280.
     */
    protected Size getViewportSize() {
        // Viewport size must not exceed 720.
        if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
            if (mSurfaceWidth > VIEW_PORT_MAX_WITH) {
                return new Size(VIEW_PORT_MAX_WITH, (int) Math.ceil(mSurfaceHeight * ((float)VIEW_PORT_MAX_WITH / mSurfaceWidth)));
            }
        } else {
            if (mSurfaceHeight > VIEW_PORT_MAX_WITH) {
                return new Size((int) Math.ceil(mSurfaceWidth * ((float)VIEW_PORT_MAX_WITH / mSurfaceHeight)), VIEW_PORT_MAX_WITH);
            }
        }
        return new Size(mSurfaceWidth, mSurfaceHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);

        mDisplayOrientation = getDisplayOrientation();
        startDeviceRotationMonitoring();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);

        mDisplayOrientation = getDisplayOrientation();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopDeviceRotationMonitoring();

        super.surfaceDestroyed(holder);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            // calculate the rotation matrix
            float[] rotationMatrix = new float[9];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            // remap to camera's point of view

            float[] remappedR = new float[9];
            SensorManager.remapCoordinateSystem(rotationMatrix,
                    SensorManager.AXIS_MINUS_X, SensorManager.AXIS_Z, remappedR);
            // get the rotation, in degrees, around the Y axis

            float[] values = new float[3];

            SensorManager.getOrientation(remappedR, values);

            double degreeValue = Math.toDegrees(values[2]);
            // Adding 360 before the modulo maps negative angles into 0..360, so -90 becomes 270.
            degreeValue = (degreeValue + 360) % 360;
            int orientation;
            // The tests run in order, so each boundary goes to the first branch that matches: 45
            // gives 0, 135 gives 90, 225 gives 180 and 315 gives 0.
            if (degreeValue <= 45 || 315 <= degreeValue) {
                orientation = 0;
            } else if (45 <= degreeValue && degreeValue <= 135) {
                orientation = 90;
            } else if (135 <= degreeValue && degreeValue <= 225) {
                orientation = 180;
            } else {
                orientation = 270;
            }

            // Subtracts the display rotation so the value is relative to the screen. A sensor
            // reading of 90 with display 90 gives 0, and a reading of 0 with display 270 gives (0
            // - 270 + 360) % 360 = 90.
            mDeviceOrientation = (orientation - mDisplayOrientation + 360) % 360;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private int getDisplayOrientation() {
        // The view's context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        int rotation = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getRotation();

        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

}
