/*
 * Starts ad setup from an Activity: it stores the Activity in AppManager, asks Utility to fetch ad
 * unit IDs and run the callback once they are set, and initializes the Mobile Ads SDK alongside
 * that.
 */
package com.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdIntManager {

    public static void init(final Activity mContext, final AdIntManager.CallBack mCallback)
    {
        // Must come first, because AdManager builds its ad views with this Activity and posts its
        // UI work to it.
        AppManager.getInstance().AppActivity=mContext;

        Utility.call(mContext, mCallback);
        // Initialize the Google Mobile Ads SDK.

        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {}
        });
    }

    public static interface CallBack{
        public void onCallBack(Context context);
    }
}
