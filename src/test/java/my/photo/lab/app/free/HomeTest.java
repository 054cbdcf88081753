/*
 * Exercises the Home screen under Robolectric: its banner and native ads, the animated gift icon,
 * the reminder alarm and stored config, the app grid read from the cached server list, and
 * navigation to the store, privacy policy, more-apps page and exit page. listedNames reads the
 * same apps.json that StubServer serves, so the expected names follow that file. nextStarted polls
 * because some starts only happen after background work. Each test begins with Host.start, which
 * resets the app's singletons and AdData lists.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.support.exitpage.ExitActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The app names of the server's list that Home shows: every group but the first. */
    private static List<String> listedNames() throws Exception {
        // Groups and their arrays are visited by position in names(), and apps are flattened in
        // that order, which the grid checks compare cell by cell.
        JSONObject groups = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/apps.json"))))
                .getJSONObject("packages").getJSONObject("my.photo.lab.app.free").getJSONObject("more_apps");
        List<String> names = new ArrayList<>();
        // Starting at 1 skips the first group, which Home does not list.
        for (int i = 1; i < groups.length(); i++) {
            JSONObject group = groups.getJSONObject(groups.names().getString(i));
            for (int j = 0; j < group.length(); j++) {
                JSONArray apps = group.getJSONArray(group.names().getString(j));
                for (int k = 0; k < apps.length(); k++) {
                    names.add(apps.getJSONObject(k).getString("app_name"));
                }
            }
        }
        return names;
    }

    private static Intent nextStarted(Activity activity) throws Exception {
        // peek leaves the intent queued while polling, and getNextStartedActivity then takes it
        // off the queue.
        Host.waitUntil("an activity started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeShowsAdsAndTheCachedListAndNavigates() throws Exception {
        HomeScreenActivity first = Host.launchHome();
        ViewGroup banner = first.findViewById(R.id.banner_ad);
        ViewGroup nativeAd = first.findViewById(R.id.native_ad_container_admob);
        // Each container holds exactly one child once its ad has loaded.
        Host.waitUntil("banner and native ad", () -> banner.getChildCount() == 1 && nativeAd.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        TextView headline = (TextView) ((UnifiedNativeAdView) nativeAd.getChildAt(0)).getHeadlineView();
        assertFalse(headline.getText().toString().isEmpty());
        assertNotNull(first.getSupportActionBar());
        ImageView gift = first.findViewById(R.id.gift1);
        Set<Integer> giftFrames = new HashSet<>();
        // Takes four samples 300 ms apart, and the set of resource ids seen must equal the four
        // frames, so the icon has to cycle through all of them in that time.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            giftFrames.add(shadowOf(gift.getDrawable()).getCreatedFromResId());
        }
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.me, R.drawable.mf, R.drawable.mg, R.drawable.mh)), giftFrames);

        AlarmManager alarms = ctx.getSystemService(AlarmManager.class);
        // Home arms the reminder alarm and stores the default config, whose first row must mention
        // time_rollout.
        Host.waitUntil("reminder armed", () -> shadowOf(alarms).getNextScheduledAlarm() != null);
        assertTrue(new DefaultConfigDatabaseHandler(ctx).getAllContacts().get(0).contains("time_rollout"));
        first.finish();

        // The next launch, in a new process, shows the list from the cache.
        Host.start();
        HomeScreenActivity home = Host.launchHome();
        GridView grid = home.findViewById(R.id.recommend_gridView);
        List<String> names = listedNames();
        // Waits until the grid has one cell per listed name and the last cell's icon is set.
        Host.waitUntil("cells with icons", () -> grid.getChildCount() == names.size()
                && ((ImageView) grid.getChildAt(names.size() - 1).findViewById(R.id.imageView1)).getDrawable() != null);
        // The grid's laid-out width must equal the width set in its layout params, and every cell
        // must have a positive width.
        assertEquals(grid.getLayoutParams().width, grid.getWidth());
        for (int i = 0; i < names.size(); i++) {
            assertTrue(grid.getChildAt(i).getWidth() > 0);
            assertEquals(names.get(i), ((TextView) grid.getChildAt(i).findViewById(R.id.textView1)).getText().toString());
        }
        // Clicking cell 1 must open the store page of the second entry in the link list.
        grid.getChildAt(1).performClick();
        assertEquals("market://details?id=" + AdData.data_more_app_link.get(1), nextStarted(home).getDataString());

        home.findViewById(R.id.more).performClick();
        // The more button opens a popup whose content is a ListView, and item 0 must open the
        // privacy policy string as the data URI.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        assertEquals(home.getString(R.string.privacy_policy), nextStarted(home).getDataString());

        home.findViewById(R.id.ivMoreApp).performClick();
        assertEquals(home.getString(R.string.more_app), nextStarted(home).getDataString());

        home.onBackPressed();
        // Back starts the exit page for a result with the request code checked here, and Home must
        // finish once it gets the result of the exit page's yes button.
        ShadowActivity.IntentForResult exitPage = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(19999, exitPage.requestCode);
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitPage.intent).setup().get();
        exit.findViewById(R.id.lib_exit_yes).performClick();
        assertTrue(exit.isFinishing());
        shadowOf(home).receiveResult(exitPage.intent, shadowOf(exit).getResultCode(), null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitPageRateOpensTheStorePageAndCancelStays() throws Exception {
        // The controller is kept so Home can be destroyed at the end.
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity home = controller.get();
        home.onBackPressed();
        Intent exitPage = shadowOf(home).getNextStartedActivity();
        ExitActivity rate = Robolectric.buildActivity(ExitActivity.class, exitPage).setup().get();
        rate.findViewById(R.id.lib_exit_rate).performClick();
        // The result of the rate button must make Home open its own store page.
        shadowOf(home).receiveResult(exitPage, shadowOf(rate).getResultCode(), null);
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());

        ExitActivity cancel = Robolectric.buildActivity(ExitActivity.class, exitPage).setup().get();
        cancel.findViewById(R.id.lib_exit_no).performClick();
        assertTrue(cancel.isFinishing());
        // Cancel finishes the exit page, but Home must keep running and start nothing.
        shadowOf(home).receiveResult(exitPage, shadowOf(cancel).getResultCode(), null);
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Destroyed, Home no longer animates its gift icon.
        ImageView gift = home.findViewById(R.id.gift1);
        controller.destroy();
        // After destroy, the drawable must stay the same object over a second of looper time, so
        // Home must stop swapping frames once destroyed.
        Drawable last = gift.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(last, gift.getDrawable());
    }

    /** The cache holds the server's object of objects of arrays; the first group is skipped. */
    @Test
    public void cachedListIsReadAsTheServerSentIt() throws Exception {
        // The active network is removed first, so the list that Home reads is the one stored
        // below.
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Each app takes its number twice, for pkg_name and app_name; the arguments
        // 0,0,1,1,2,2,3,3 number the four apps 0 to 3, and app 0 sits alone in the first group,
        // top.
        String app = "{\"pkg_name\":\"p%d\",\"app_name\":\"n%d\",\"icon_url\":\"i\",\"app_desc\":\"d\",\"banner_url\":\"b\"}";
        new DatabaseHandler(ctx).addContact(String.format("{\"top\":{\"a\":[" + app + "]},\"g\":{\"a\":[" + app + "],\"b\":["
                + app + "," + app + "]}}", 0, 0, 1, 1, 2, 2, 3, 3));
        home.LoadAppListData();
        // Skipping top leaves p1 from array a of g, then p2 and p3 from array b, in that order.
        assertEquals(Arrays.asList("p1", "p2", "p3"), AdData.data_more_app_link);
        assertEquals(3, ((GridView) home.findViewById(R.id.recommend_gridView)).getAdapter().getCount());
    }

    @Test
    public void configFallsBackToDefaultsOnBadJson() {
        // getConfigModel is called on a plain instance, without any activity lifecycle.
        HomeScreenActivity home = new HomeScreenActivity();
        // Invalid JSON, a flag given as a string with the other keys absent, and null must each
        // give the defaults: enabled, one per day, hours 9, 13 and 20.
        for (String bad : new String[]{"not json", "{\"is_service_enabled\":\"false\"}", null}) {
            ConfigModel config = home.getConfigModel(bad);
            assertTrue(config.isServiceEnabled());
            assertEquals(1, config.getTotalInDay());
            assertEquals(Arrays.asList("9", "13", "20"), config.getTimeRollout());
        }
        // A valid config with a real boolean false is read as given.
        assertFalse(home.getConfigModel("{\"is_service_enabled\":false,\"total_in_day\":2,\"time_rollout\":[8]}").isServiceEnabled());
    }
}
