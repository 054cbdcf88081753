/*
 * Static store for ad unit IDs that Utility fills and AdManager reads; an empty string means the
 * ID has not been set yet.
 */
package com.ads;

import android.app.Activity;

import my.photo.lab.app.free.R;

public class mData {

    public static String ADMOB_INTERSTITIAL_ID="";
    public static String ADMOB_REWARDED_ID="";
    public static String ADMOB_BANNER_ID="";
    public static String ADMOB_APP_ID="";
    public static String ADMOB_NATIVE_ID="";
    public static String STARTAPP_APP_ID= "";



    /**
     * Loads the interstitial, banner and native IDs from string resources; the other fields keep
     * their current values.
     */
    public static void setDefaultData(Activity activity) {
        ADMOB_INTERSTITIAL_ID = activity.getString(R.string.admob_intertistial);
        ADMOB_BANNER_ID = activity.getString(R.string.admob_banner);
        ADMOB_NATIVE_ID = activity.getString(R.string.admob_native);


    }
}
