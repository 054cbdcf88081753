/*
 * Lists the frame images in the Frames asset folder and shows the chosen one in an ImageSwitcher.
 * The adapter is that switcher's ViewFactory, so each child is a full-size ImageView. loadFrames
 * builds the name and URI lists together, so index i names the same frame in both. setFrameImage
 * records the index, has Glide load the asset URI, then hands the drawable to the switcher so its
 * fade animations run. getFrameBitmap decodes the same asset synchronously when a Bitmap is
 * needed.
 */
package com.cyvotor.portra.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import my.photo.lab.app.free.R;

public class FrameAdapter implements ViewSwitcher.ViewFactory {

    private Context mContext;
    private ImageSwitcher mSwitcherView;
    private List<String> mFrameNameList;
    private List<String> mFramePathList;
    private int mSelectedFrameIndex = 0;

    public FrameAdapter(Context context, ImageSwitcher switcherView) {
        mContext = context;

        mFrameNameList = new ArrayList<>();
        // loadFrames fills mFrameNameList as it runs, so that list has to be created before this
        // call.
        mFramePathList = loadFrames(mContext.getAssets());

        mSwitcherView = switcherView;
        // The switcher calls makeView to create its children once a factory is set, so this has to
        // happen before any image is shown.
        mSwitcherView.setFactory(this);

        Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.fade_out);
        Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);

        mSwitcherView.setOutAnimation(animationOut);
        mSwitcherView.setInAnimation(animationIn);
    }

    private List<String> loadFrames(AssetManager assets) {
        List<String> pathList = new ArrayList<>();
        try {
            String listStr[] = assets.list("Frames");
            // Formatting with an empty argument leaves only the asset URI prefix of the Frames
            // folder.
            String pathPrefix = String.format("file:///android_asset/Frames/%s", "");

            for(String frame : listStr) {
                pathList.add(String.format("%s%s", pathPrefix, frame));
                mFrameNameList.add(frame);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pathList;
    }

    public String getFrameName(int position) {
        return prefixCutFrameName(mFrameNameList.get(position));
    }

    private String prefixCutFrameName(String name) {
        // For example, "03_Gold.png" becomes "Gold".
        return name.replaceAll("^\\d+_", "").replaceAll(".png$","");
    }

    public void setFrameImage(int position) {
        mSelectedFrameIndex = position;

        Glide.with(mContext)
                .load(Uri.parse(mFramePathList.get(position)))
                .listener(new RequestListener<Uri, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Uri model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Uri model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        mSwitcherView.setImageDrawable(resource);
                        // Returning true stops Glide from setting the image on the current view
                        // itself. setImageDrawable on the switcher moves to its next child and
                        // runs the animations. On an error, returning false leaves the failure to
                        // Glide's normal handling on the target.
                        return true;
                    }
                })
                .into((ImageView) mSwitcherView.getCurrentView());
    }

    /**
     * The frame at position as decoded from the assets, for when the switcher shows something else.
     */
    public Bitmap getFrameBitmap(int position) {
        try (InputStream in = mContext.getAssets().open("Frames/" + mFrameNameList.get(position))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // A read failure for a listed asset becomes an unchecked exception. A position outside
            // the list throws from the list lookup before the asset is opened.
            throw new IllegalStateException(e);
        }
    }

    public int getSelectedFrameIndex() {
        return mSelectedFrameIndex;
    }

    public int getFrameCount() {
        return mFramePathList.size();
    }

    @Override
    public View makeView() {

        ImageView view = new ImageView(mContext);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        return view;
    }
}
