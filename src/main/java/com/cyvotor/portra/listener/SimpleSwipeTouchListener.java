/*
 * Feeds each touch event to a GestureDetector whose listener classifies the gesture and calls one
 * of five empty hook methods; a subclass overrides the hooks it needs. The detector and its inner
 * listener are created together in the constructor, and every event passes through the detector
 * before the view sees it.
 */
package com.cyvotor.portra.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings into swipe callbacks and a tap into onSingleTapUpEvent. onTouch returns false, so
 * the view still handles the events itself.
 */
public class SimpleSwipeTouchListener implements View.OnTouchListener {

    /**
     * A fling must travel more than 100 pixels along its dominant axis and move faster than 100
     * pixels per second along that same axis.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureDetector mGestureDetector;

    public SimpleSwipeTouchListener(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSingleTapUpEvent() {
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // This true is what mGestureDetector.onTouchEvent returns for a down event; onTouch
            // ignores that value and still returns false.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onSingleTapUpEvent();
            return true;
        }

        /**
         * The longer axis of the move decides the direction; short or slow moves are ignored.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: dx -150, dy 40 at velocityX -800 is horizontal, long and fast enough, so
            // onSwipeLeft runs; dx -80, dy 40 is horizontal but too short, so nothing fires. When
            // the two axes tie, the move counts as vertical.
            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
            } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                if (diffY > 0) {
                    onSwipeBottom();
                } else {
                    onSwipeTop();
                }
                return true;
            }
            return false;
        }
    }
}
