package com.github.sahasbhop.apngview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import com.github.sahasbhop.apngview.assist.ApngListener;

/**
 * Stand-in for the APNG library's ApngImageLoader: a plain player that shows the default frame of an
 * `assets://` image and reports the end of its plays on the main thread at once, with no animation.
 */
public class ApngImageLoader {

    private static final String ASSETS = "assets://";
    private static ApngImageLoader sInstance;
    private Context mContext;

    public static synchronized ApngImageLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ApngImageLoader();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void displayApng(String uri, ImageView imageView, ApngConfig config, final ApngListener listener) {
        final ApngDrawable drawable;
        try (InputStream in = mContext.getAssets().open(uri.substring(ASSETS.length()))) {
            drawable = new ApngDrawable(mContext.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        imageView.setImageDrawable(drawable);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationEnd(drawable);
            }
        });
    }

    /** Play settings; the plain player plays once, keeps the frame and starts by itself. */
    public static class ApngConfig {

        public ApngConfig(int numPlays, boolean showLastFrame, boolean autoPlayAnimation) {
        }
    }
}
