/*
 * Process-wide singleton holding the current Activity, which AdIntManager.init sets and AdManager
 * reads to build ad views and reach the UI thread.
 */
package com.ads;

import android.app.Activity;

public class AppManager {
    public Activity AppActivity;
    private static AppManager _instance;



    public static AppManager getInstance()
    {
        synchronized (AppManager.class) {
            if (_instance == null) {
                _instance = new AppManager();
            }
            return _instance;
        }
    }


}
