/*
 * Adds 1 to the float ratio of progress to max, so progress 50 of max 100 gives 1.5 and a full bar
 * gives 2; the value never drops below 1.
 */
package com.cyvotor.portra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Scale slider: progress 0..max gives a scale of 1..2.
 */
public class ScaleSeekBar extends SeekBar {

    public ScaleSeekBar(Context context) {
        super(context);
    }

    public ScaleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getSeekScaleValue() {
        return 1f + (float) getProgress() / getMax();
    }
}
