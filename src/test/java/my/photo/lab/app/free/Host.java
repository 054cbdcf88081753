/*
 * Resets the process-wide state the app keeps in statics, so each Robolectric test starts like a
 * fresh process. It also launches Home through the splash screen as a user would, and waits on
 * asynchronous work by running the main looper. start must run before each test; get and set reach
 * private static fields by reflection.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ads.AdManager;
import com.ads.AppManager;
import com.ads.mData;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import my.photo.lab.app.free.provider.ContentProvider;
import org.robolectric.Robolectric;
import stubs.StubServer;

/**
 * Plays the host's part for the tests: the stub servers, a fresh process state for the app's
 * singletons, and the main looper.
 */
public final class Host {

    private Host() {
    }

    public static void start() throws Exception {
        // Nulls the singletons of AdManager, AppManager and ContentProvider so the next
        // getInstance builds new ones, then creates the provider's PORTRA_PHOTO_DIR with its
        // parents.
        StubServer.start();
        set(AdManager.class, "_instance", null);
        set(AppManager.class, "_instance", null);
        set(ContentProvider.class, "mInstance", null);
        ((File) get(ContentProvider.class, "PORTRA_PHOTO_DIR")).mkdirs();
        // The ad unit ids are emptied, so any value seen later was set during the current test.
        mData.ADMOB_BANNER_ID = mData.ADMOB_INTERSTITIAL_ID = mData.ADMOB_NATIVE_ID = "";
        mData.ADMOB_REWARDED_ID = "";
        // New list objects replace those left by earlier tests, rather than clearing lists that
        // other code may still hold.
        AdData.data_more_app_link = new ArrayList<>();
        AdData.data_more_app_name = new ArrayList<>();
        AdData.data_more_app_icon = new ArrayList<>();
        AdData.data_more_app_desc = new ArrayList<>();
        AdData.data_more_app_banner = new ArrayList<>();
        // Registers PicassoProvider under the app's authority, so Picasso can obtain a context
        // when the app first uses it.
        Robolectric.setupContentProvider(PicassoProvider.class, "my.photo.lab.app.free.com.squareup.picasso");
    }

    /** Starts the launcher as a user does and returns the Home it opens. */
    public static HomeScreenActivity launchHome() throws Exception {
        // Waits for the splash to finish itself, then builds Home from the intent the splash
        // started, after checking that the intent targets HomeScreenActivity.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        waitUntil("splash finished", splash::isFinishing);
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        return Robolectric.buildActivity(HomeScreenActivity.class, home).setup().get();
    }

    /** Runs the main looper and lets background threads work until done holds, for at most 15 s. */
    public static void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        // The deadline is measured in real time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each round advances the main looper by 50 ms of simulated time and then checks the
            // condition. A condition that is already true returns after one round, and otherwise a
            // 20 ms real sleep lets background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Passes null as the instance, so only static fields can be read, private ones included.
     */
    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a static field the same way, bypassing private access.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
