package com.github.sahasbhop.apngview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/** Stand-in for the APNG library's ApngDrawable: the image's default frame, not animated. */
public class ApngDrawable extends BitmapDrawable {

    ApngDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }
}
