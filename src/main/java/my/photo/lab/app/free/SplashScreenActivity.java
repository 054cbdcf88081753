/*
 * Starts the Kuru engine, then runs the ad setup, whose callback initializes the ad manager and
 * prepares content for the device's lowercased country code. Only when preparation reports
 * completion does it open the home screen and finish itself, so the splash stays up for as long as
 * ad setup and preparation take.
 */
package my.photo.lab.app.free;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ads.AdIntManager;
import com.ads.AdManager;
import com.cyvotor.portra.listener.PrepareLoaderListener;
import com.linecorp.kuru.KuruEngine;

import java.util.Locale;

import my.photo.lab.app.free.provider.FirebaseManager;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Guards the one-time navigation; isAllSuccess is not consulted, so the home screen opens
     * whether or not everything succeeded.
     */
    private boolean isHomeOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        KuruEngine.initialize(this);

        AdIntManager.init(this, new AdIntManager.CallBack() {
            @Override
            public void onCallBack(Context context) {
                AdManager.getInstance().init();
                FirebaseManager.prepare(context, Locale.getDefault().getCountry().toLowerCase(Locale.ROOT), new PrepareLoaderListener() {
                    @Override
                    public void onCompletion(boolean isAllSuccess) {
                        // prepare may report completion twice (offline, then after the fetch).
                        if (!isHomeOpened) {
                            isHomeOpened = true;
                            startActivity(new Intent(SplashScreenActivity.this, HomeScreenActivity.class));
                            finish();
                        }
                    }
                });
            }
        });
    }
}
