package com.ads;

import android.app.Activity;

/**
 * Holds the activity used by every ad call. It stays null until AdIntManager.init assigns it.
 */
public class AppManager {
    public Activity AppActivity;
    private static AppManager con;



    public static AppManager getInstance()
    {
        synchronized(AppManager.class){
            synchronized (AppManager.class) {

                if (con == null) {
                    con = new AppManager();
                }
                return con;
            }
        }
    }


}
