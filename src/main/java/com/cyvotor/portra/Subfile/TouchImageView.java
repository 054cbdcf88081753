/*
 * Keeps one Matrix that holds the whole image transform: onSizeChanged resets it to a centred fit,
 * the scale detector multiplies each pinch step into it around the fingers' focus, and
 * onTouchEvent adds one-finger drags as translations. Every change is pushed back with
 * setImageMatrix, which takes effect because the constructor switches the scale type to MATRIX.
 * mLast carries the previous finger position between touch events, so each move adds only the
 * change since the last event.
 */
package com.cyvotor.portra.Subfile;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that starts fitted to its size, zooms with a pinch and pans with one finger.
 */
public class TouchImageView extends AppCompatImageView {

    /**
     * Cumulative transform; all gestures post onto it, so zoom and pan combine in the order they
     * happen.
     */
    private Matrix mMatrix = new Matrix();
    private PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            // Resizing discards any zoom or pan and replaces the matrix with an aspect-preserving
            // fit; for example, a 2000x1000 drawable in a 1000x1000 view gets scale 0.5 and a
            // 250-pixel vertical offset.
            mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
            setImageMatrix(mMatrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector first so it can track pinches; its state is checked
        // below so that a pinch does not also pan.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // While pinching or with two fingers down, a move only updates mLast, so the next
                // one-finger move starts from a fresh position instead of jumping.
                if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    setImageMatrix(mMatrix);
                }
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Follows the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                mLast.set(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                break;
        }
        return true;
    }
}
