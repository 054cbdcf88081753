/*
 * Divides as floats, so progress 25 of max 100 gives 0.25 rather than the integer 0; with max 0
 * and progress 0, the result is NaN.
 */
package com.cyvotor.portra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Opacity slider: progress 0..max gives an opacity of 0..1.
 */
public class OpacitySeekBar extends SeekBar {

    public OpacitySeekBar(Context context) {
        super(context);
    }

    public OpacitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getSeekScaleValue() {
        return (float) getProgress() / getMax();
    }
}
