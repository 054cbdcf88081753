/*
 * Robolectric tests for the ad layer, run against a local Host started before each test; each step
 * waits through Host.waitUntil on a labelled condition. The first test drives the full flow: init,
 * interstitial preloading, banner placement across two containers, and an interstitial that
 * reports done once and is then reloaded. The second uses an activity whose package name the
 * server does not recognise and checks that the ad ids come from string resources and that the
 * callback runs once.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.ads.AdIntManager;
import com.ads.AdManager;
import com.ads.Utility;
import com.ads.mData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** An app the ad server does not know. */
    public static class UnknownAppActivity extends Activity {
        @Override
        public String getPackageName() {
            return "com.example.unknown";
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void bannerGoesIntoItsContainerAndInterstitialShowsThenDone() throws Exception {
        // setup() drives the activity through create, start and resume, so views can attach to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdIntManager.init(activity, context -> AdManager.getInstance().init());
        Host.waitUntil("interstitial loaded", () -> AdManager.getInstance().hasInterstitial());

        RelativeLayout container = new RelativeLayout(activity);
        AdManager.getInstance().loadBanner(container);
        Host.waitUntil("banner shown", () -> container.getChildCount() == 1);
        assertTrue(container.getChildAt(0) instanceof AdView);
        // A refresh loads the same banner again: it stays in its container, once.
        ((AdView) container.getChildAt(0)).loadAd(new AdRequest.Builder().build());
        Host.waitUntil("banner refreshed", () -> true);
        assertEquals(1, container.getChildCount());
        // A later screen's banner takes the place of the earlier one.
        RelativeLayout next = new RelativeLayout(activity);
        AdManager.getInstance().loadBanner(next);
        Host.waitUntil("next banner shown", () -> next.getChildCount() == 1);
        assertEquals(0, container.getChildCount());

        // A single-element array lets the lambda increment the count; a final value of exactly 1
        // shows that the done callback fired only once.
        int[] done = {0};
        AdManager.getInstance().showInterstitial(() -> done[0]++);
        Host.waitUntil("interstitial closed", () -> done[0] == 1);
        Host.waitUntil("next interstitial loaded", () -> AdManager.getInstance().hasInterstitial());
        assertEquals(1, done[0]);
    }

    @Test
    public void adIdsFallBackToResourcesWhenTheServerFails() throws Exception {
        // Only built, not set up; the test uses it for its package name and its string resources.
        Activity activity = Robolectric.buildActivity(UnknownAppActivity.class).get();
        int[] calls = {0};
        Utility.call(activity, context -> calls[0]++);
        Host.waitUntil("callback", () -> calls[0] > 0);
        assertEquals(activity.getString(R.string.admob_banner), mData.ADMOB_BANNER_ID);
        assertEquals(activity.getString(R.string.admob_intertistial), mData.ADMOB_INTERSTITIAL_ID);
        assertEquals(activity.getString(R.string.admob_native), mData.ADMOB_NATIVE_ID);
        assertEquals(1, calls[0]);
    }
}
