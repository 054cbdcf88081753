/*
 * Starts OneSignal push messaging setup once, when the application process is created.
 */
package my.photo.lab.app.free;

import android.app.Application;

import com.onesignal.OneSignal;

public class mApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.startInit(this).init();
    }
}
