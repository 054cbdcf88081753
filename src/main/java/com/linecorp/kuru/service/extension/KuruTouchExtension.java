/*
 * Forwards touches on an Android view to the native "kuru-service" library, which is loaded when
 * the class loads and registered once per constructed instance. Down and move events send
 * coordinates divided by the view's measured size, so x 540 in a 1080-wide view becomes 0.5. Up
 * sends no position, and every event is consumed.
 */
package com.linecorp.kuru.service.extension;

import android.view.MotionEvent;
import android.view.View;

public class KuruTouchExtension implements View.OnTouchListener {
    
    static {
        System.loadLibrary("kuru-service");
    }
    
    private static native void onTouchDown(float x, float y);
    private static native void onTouchMove(float x, float y);
    private static native void onTouchUp();
    private static native void register();

    public KuruTouchExtension() {
        super();
        register();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX() / v.getMeasuredWidth(), event.getY() / v.getMeasuredHeight());
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event.getX() / v.getMeasuredWidth(), event.getY() / v.getMeasuredHeight());
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        // True is returned for all actions, including ones not forwarded, so the view keeps
        // receiving the rest of the gesture.
        return true;
    }
}
