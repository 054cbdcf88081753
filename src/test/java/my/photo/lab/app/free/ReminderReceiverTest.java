/*
 * Tests the reminder flow. An alarm fires ReminderReceiver, which promotes an app from the cached
 * list that is not installed, posts a notification for it, keeps counters in shared preferences
 * and arms the next alarm. Lists and configs are fetched from StubServer paths or written directly
 * through DatabaseHandler and DefaultConfigDatabaseHandler. config builds rollout hours relative
 * to the current hour. fireAlarm goes through the scheduled alarm, while fireNow calls onReceive
 * directly; assertNextFullHour then checks the single alarm left.
 */
package my.photo.lab.app.free;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The reminder alarm, its notification and its rules. */
@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

    private Application app;
    private SharedPreferences prefs;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        // The same preferences file holds the counters the receiver writes, so the test can read
        // and preset them.
        prefs = app.getSharedPreferences(AdData.MY_PREFS_NAME, Context.MODE_PRIVATE);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void firstAlarmPostsAppNotInstalledThenWaitsForRolloutHour() throws Exception {
        // The list and default config are fetched from the server paths, so the notification can
        // be compared with the list's first entry.
        String list = fetch("/www/serverdata/getadsdata.php", "pkg_id=my.photo.lab.app.free");
        new DatabaseHandler(app).addContact(list);
        new DefaultConfigDatabaseHandler(app).addContact(fetch("/www/serverdata/defaultconfiguration.php", null));
        List<JSONObject> apps = entries(list);
        JSONObject target = apps.get(0);
        // Installs every listed app except the first, which leaves the first as the only candidate
        // to promote.
        for (JSONObject other : apps) {
            if (!other.getString("pkg_name").equals(target.getString("pkg_name"))) {
                install(other.getString("pkg_name"));
            }
        }

        fireAlarm();
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // A channel is required when targeting Android 8 or later, and a null channel is accepted
        // only below target 26.
        assertTrue("shown on Android 8+", posted.get(0).getChannelId() != null || app.getApplicationInfo().targetSdkVersion < 26);
        // Both the collapsed and the expanded layout are inflated and checked.
        for (RemoteViews views : new RemoteViews[]{posted.get(0).contentView, posted.get(0).bigContentView}) {
            View v = views.apply(app, new FrameLayout(app));
            assertEquals(target.getString("app_name"), text(v, R.id.app_name));
            assertEquals(target.getString("app_desc"), text(v, R.id.app_desc_text));
            // Rating, size and downloads are not in the list, so each must be one of the values in
            // AdData's arrays.
            assertTrue(Arrays.asList(AdData.gameRate).contains(text(v, R.id.app_rating)));
            assertTrue(Arrays.asList(AdData.gameSize).contains(text(v, R.id.app_size)));
            assertTrue(Arrays.asList(AdData.appDownload).contains(text(v, R.id.app_total_download)));
            assertEquals(200, bitmapWidth(v, R.id.app_icon));
            assertEquals(720, bitmapWidth(v, R.id.card_image));
        }
        // After the first post, today's counter is 1, the send index is 0 and isFristNoti is set
        // to "0".
        assertEquals(1, prefs.getInt("totalSentToday" + today(), 0));
        assertEquals(0, prefs.getInt("LastSendIndex", -1));
        assertEquals("0", prefs.getString("isFristNoti", "1"));
        assertNextFullHour();

        notifications.cancelAll();
        // The rollout hours are now one and two hours ahead, so nothing is posted, but the next
        // alarm is still armed.
        config(true, 1, hour(1), hour(2));
        fireAlarm();
        assertEquals(0, shadowOf(notifications).size());
        assertNextFullHour();

        // At the rollout hour with every listed app installed: nothing to promote, the next check is armed.
        install(target.getString("pkg_name"));
        // The current hour is now a rollout hour, but every listed app is installed.
        config(true, 1, hour(0));
        fireAlarm();
        assertEquals(0, shadowOf(notifications).size());
        assertNextFullHour();

        // BootReceiver must be enabled, and a boot broadcast must re-arm the hourly alarm.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.waitUntil("boot re-arm", () -> alarms.peekNextScheduledAlarm() != null);
        assertNextFullHour();
    }

    @Test
    public void laterRunsNeedTheRolloutHourAtTheSendIndexFirstRunDoesNot() throws Exception {
        ReminderReceiver receiver = new ReminderReceiver();
        // The hours are [now+1, now]. With LastSendIndex 1 the hour at that index is the current
        // one and the check passes; with 0 it is an hour ahead and fails.
        config(true, 1, hour(1), hour(0));
        prefs.edit().putInt("LastSendIndex", 1).commit();
        assertTrue(receiver.isTimeToNoti(app));
        prefs.edit().putInt("LastSendIndex", 0).commit();
        assertFalse(receiver.isTimeToNoti(app));
        // A daily total of 0 fails even when the hour at the index matches.
        config(true, 0, hour(1), hour(0));
        prefs.edit().putInt("LastSendIndex", 1).commit();
        assertFalse(receiver.isTimeToNoti(app));

        // No hour matches here, yet the run still posts because isFristNoti has not been set to
        // "0".
        new DatabaseHandler(app).addContact(fetch("/www/serverdata/getadsdata.php", "pkg_id=my.photo.lab.app.free"));
        config(true, 1, hour(1), hour(2));
        fireNow();
        assertEquals(1, shadowOf(notifications).size());
    }

    /** The receiver's thread stays free while the notification's images download. */
    @Test
    public void imagesDownloadOffTheReceiverThread() throws Exception {
        // Only the current hour is listed, so this run must post.
        config(true, 1, hour(0));
        // A listening socket that is never accepted on, so image requests to it get no reply.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            String image = "http://127.0.0.1:" + silent.getLocalPort() + "/image.png";
            new DatabaseHandler(app).addContact(String.format("{\"g\":{\"a\":[{\"pkg_name\":\"p\",\"app_name\":\"n\","
                    + "\"icon_url\":\"%s\",\"banner_url\":\"%s\",\"app_desc\":\"d\"}]}}", image, image));
            // onReceive plus one main-looper idle must return in under 3 s, and the notification
            // must still appear afterwards.
            long start = System.currentTimeMillis();
            new ReminderReceiver().onReceive(app, new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(System.currentTimeMillis() - start < 3000);
        }
        Host.waitUntil("notification", () -> shadowOf(notifications).size() == 1);
    }

    @Test
    public void sendIndexWrapsAndTodayCounterGrows() throws Exception {
        new DatabaseHandler(app).addContact(fetch("/www/serverdata/getadsdata.php", "pkg_id=my.photo.lab.app.free"));
        // Three hours with the current one last, and LastSendIndex preset to 2 so the current hour
        // is the one checked.
        config(true, 1, hour(1), hour(2), hour(0));
        prefs.edit().putString("isFristNoti", "0").putInt("LastSendIndex", 2)
                .putInt("totalSentToday" + today(), 1).commit();
        fireNow();
        assertEquals(1, shadowOf(notifications).size());
        // After sending at the last index the stored index wraps to 0, and today's count goes from
        // 1 to 2.
        assertEquals(0, prefs.getInt("LastSendIndex", -1));
        assertEquals(2, prefs.getInt("totalSentToday" + today(), 0));
    }

    @Test
    public void duplicateNamesKeepTheFirstEntry() {
        // Entries are matched by name: the first A (a.one) is kept, the later A (a.two) is
        // dropped, and the rest keep their order.
        AdModel first = new AdModel("A", "", "", "a.one", "", "", "", "", "");
        AdModel other = new AdModel("B", "", "", "b", "", "", "", "", "");
        ArrayList<AdModel> list = new ArrayList<>(Arrays.asList(first, other,
                new AdModel("A", "", "", "a.two", "", "", "", "", "")));
        assertEquals(Arrays.asList(first, other), new ReminderReceiver().removeDuplicateEntry(list));
    }

    @Test
    public void badConfigFallsBackToTheWholeDefault() {
        ReminderReceiver receiver = new ReminderReceiver();
        // Literal null, a non-numeric total with an empty hour list, and a missing hour list must
        // each give the whole default.
        for (String bad : new String[]{"null", "{\"is_service_enabled\":\"true\",\"total_in_day\":\"x\",\"time_rollout\":[]}",
                "{\"is_service_enabled\":\"false\",\"total_in_day\":2}"}) {
            ConfigModel model = receiver.getConfigModel(bad);
            assertTrue(model.isServiceEnabled());
            assertEquals(1, model.getTotalInDay());
            assertEquals(Arrays.asList("9", "13", "20"), model.getTimeRollout());
        }
        // A complete config is taken as written, including the flag given as the string "false".
        ConfigModel model = receiver.getConfigModel("{\"is_service_enabled\":\"false\",\"total_in_day\":2,\"time_rollout\":[\"7\"]}");
        assertFalse(model.isServiceEnabled());
        assertEquals(2, model.getTotalInDay());
        assertEquals(Arrays.asList("7"), model.getTimeRollout());
    }

    /**
     * Schedules through GrowHelper as the app does and fires that alarm through the shadow. It
     * then waits until an alarm lies in the future, which shows the receiver has re-armed.
     */
    private void fireAlarm() throws Exception {
        GrowHelper.scheduleRepeatingRTCN2(app, System.currentTimeMillis());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Host.waitUntil("next alarm", () -> alarms.peekNextScheduledAlarm() != null
                && alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
    }

    private void fireNow() throws Exception {
        new ReminderReceiver().onReceive(app, new Intent());
        // Calls the receiver directly, without scheduling first, and waits until any alarm is
        // armed.
        Host.waitUntil("next alarm", () -> alarms.peekNextScheduledAlarm() != null);
    }

    /**
     * Exactly one alarm must exist: at minute 0, after now, at most an hour ahead, and aimed at
     * ReminderReceiver; for example, at 10:25 it must be 11:00.
     */
    private void assertNextFullHour() {
        long now = System.currentTimeMillis();
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(0, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + 3600_000);
        assertEquals(ReminderReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Writes the config as the server sends it: the flag and total as strings, and the hours as a
     * JSON array of strings.
     */
    private void config(boolean enabled, int total, String... hours) {
        new DefaultConfigDatabaseHandler(app).addContact(String.format("{\"is_service_enabled\":\"%s\",\"total_in_day\":\"%d\",\"time_rollout\":%s}",
                enabled, total, new JSONArray(Arrays.asList(hours))));
    }

    /**
     * Wraps past midnight, so at hour 23, hour(2) gives "1".
     */
    private static String hour(int ahead) {
        return "" + (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + ahead) % 24;
    }

    /**
     * The day suffix of the totalSentToday key, in dd-MM-yyyy form.
     */
    private static String today() {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date());
    }

    /**
     * Registers the package with the shadow package manager, so the app sees it as installed.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Flattens the object of groups of arrays into one list of app objects, in key iteration
     * order.
     */
    private static List<JSONObject> entries(String list) throws Exception {
        List<JSONObject> apps = new ArrayList<>();
        JSONObject groups = new JSONObject(list);
        for (Iterator<String> g = groups.keys(); g.hasNext(); ) {
            JSONObject group = groups.getJSONObject(g.next());
            for (Iterator<String> k = group.keys(); k.hasNext(); ) {
                JSONArray array = group.getJSONArray(k.next());
                for (int i = 0; i < array.length(); i++) {
                    apps.add(array.getJSONObject(i));
                }
            }
        }
        return apps;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Reads the width of the bitmap the notification view set on that ImageView.
     */
    private static int bitmapWidth(View v, int id) {
        return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private static String fetch(String path, String form) throws Exception {
        // The request goes to StubServer, which Host.start has running.
        HttpURLConnection c = (HttpURLConnection) new URL("http://ads.example" + path).openConnection();
        if (form != null) {
            // Enabling output and writing the form turns the request into a POST; without a form
            // it stays a GET.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }
}
