/*
 * Checks the startup path. The splash fetches ad ids and content metadata and opens Home exactly
 * once, offline too. FirebaseManager.prepare settles on a country, caches only the nodes it finds
 * and removes folders of unlisted filters. Expected ad ids come from the same apps.json that
 * StubServer serves, and builtInUids lists the filter uids packed in the built-in.rar asset.
 */
package my.photo.lab.app.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ads.AdManager;
import com.ads.mData;
import com.cyvotor.portra.core.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import my.photo.lab.app.free.provider.ContentProvider;
import my.photo.lab.app.free.provider.FirebaseManager;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /**
     * Reads the asset as a zip and takes the first path segment of each entry as a uid, keeping
     * first-seen order without duplicates; for example, u1/a.png, u1/b.png and u2/c.png give [u1,
     * u2].
     */
    static List<String> builtInUids(Context context) throws Exception {
        List<String> uids = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(context.getAssets().open("built-in.rar"))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String uid = e.getName().split("/")[0];
                if (!uids.contains(uid)) {
                    uids.add(uid);
                }
            }
        }
        return uids;
    }

    @Test
    public void launchFetchesAdIdsAndMetadataThenOpensHomeOnce() throws Exception {
        HomeScreenActivity home = Host.launchHome();
        // One more looper round lets any late start appear, and Home itself must then have started
        // nothing.
        Host.waitUntil("idle", () -> true);
        assertNull(shadowOf(home).getNextStartedActivity());

        // The expected ids are the first admob_data entry under this package's name.
        JSONObject ids = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/apps.json"))))
                .getJSONObject("packages").getJSONObject(ctx.getPackageName())
                .getJSONArray("admob_data").getJSONObject(0);
        assertEquals(ids.getString("banner_id"), mData.ADMOB_BANNER_ID);
        assertEquals(ids.getString("int_id"), mData.ADMOB_INTERSTITIAL_ID);
        assertEquals(ids.getString("native_id"), mData.ADMOB_NATIVE_ID);
        // With the ids set, the interstitial must have been loaded as well.
        assertTrue(AdManager.getInstance().hasInterstitial());

        assertTrue(PreferenceManager.isDefaultCacheLoaded(ctx));
        assertTrue(PreferenceManager.getContentMetaData(ctx).getFilters().size() > 0);
        assertNotNull(PreferenceManager.getCountryContentMetaData(ctx, "us"));
        // Every bundled filter uid must have been unpacked into an existing directory.
        for (String uid : builtInUids(ctx)) {
            assertTrue(uid, ContentProvider.getInstance(ctx).getFilterDir(uid, false).isDirectory());
        }
    }

    /** Offline, prepare reports completion at once and again after its fetch: Home still opens once. */
    @Test
    public void offlineLaunchOpensHomeOnce() throws Exception {
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The default cache being marked loaded shows the second completion has happened. After
        // one more round, the first take must find Home's intent and the second must find nothing.
        Host.waitUntil("second completion", () -> PreferenceManager.isDefaultCacheLoaded(ctx));
        Host.waitUntil("idle", () -> true);
        assertNotNull(shadowOf(splash).getNextStartedActivity());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void prepareFallsBackToUsForDraftOrUnknownCountry() throws Exception {
        // Both country codes must end with us stored as the default country.
        for (String country : new String[]{"jp", "zz"}) {
            PreferenceManager.setDefaultLoadCountryCode(ctx, country);
            // A one-element array lets the lambda set a flag the test thread can read.
            boolean[] done = {false};
            FirebaseManager.prepare(ctx, country, ok -> done[0] = true);
            Host.waitUntil("prepare " + country, () -> done[0]);
            assertEquals("us", PreferenceManager.getDefaultLoadCountryCode(ctx));
        }
    }

    /** Contents and country missing on the server: nothing is cached or marked loaded, so the next run fetches. */
    @Test
    public void prepareCachesNothingWhenTheNodesAreMissing() throws Exception {
        // Copies the database file without its contents and v1 nodes into a temp directory, and
        // points the stubs.firebase.dir property at it.
        JSONObject database = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/firebase/database.json"))));
        database.remove("contents");
        database.remove("v1");
        File dir = Files.createTempDirectory("firebase").toFile();
        Files.write(new File(dir, "database.json").toPath(), database.toString().getBytes());
        // setProperty returns the previous value, which the finally block puts back so the other
        // tests read the usual file.
        String real = System.setProperty("stubs.firebase.dir", dir.getPath());
        try {
            // Boxed Boolean, so null means the callback has not run yet, and the result is then
            // checked to be false.
            Boolean[] loaded = {null};
            FirebaseManager.prepare(ctx, "us", ok -> loaded[0] = ok);
            Host.waitUntil("prepare", () -> loaded[0] != null);
            assertFalse(loaded[0]);
        } finally {
            System.setProperty("stubs.firebase.dir", real);
        }
        // Nothing may be cached: the loaded flag is false, both JSON values are null and both
        // timestamps are zero.
        assertFalse(PreferenceManager.isDefaultCacheLoaded(ctx));
        assertNull(PreferenceManager.getCacheContentJSON(ctx));
        assertNull(PreferenceManager.getCacheCountryJSON(ctx, "us"));
        assertEquals(0, PreferenceManager.getCacheContentsUpdateTimeStamp(ctx));
        assertEquals(0, PreferenceManager.getCacheCountryUpdateTimeStamp(ctx, "us"));
    }

    @Test
    public void prepareRemovesFoldersOfUnlistedFilters() throws Exception {
        // Passing true creates the folder. prepare must delete this uid, which is not in the
        // metadata, while the first built-in uid keeps its folder.
        File stale = ContentProvider.getInstance(ctx).getFilterDir("stale", true);
        boolean[] done = {false};
        FirebaseManager.prepare(ctx, "us", ok -> done[0] = true);
        Host.waitUntil("prepare", () -> done[0]);
        assertFalse(stale.exists());
        String builtIn = builtInUids(ctx).get(0);
        assertTrue(ContentProvider.getInstance(ctx).getFilterDir(builtIn, false).isDirectory());
    }
}
