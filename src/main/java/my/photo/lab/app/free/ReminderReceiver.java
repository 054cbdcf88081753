/*
 * Handles a scheduled broadcast that decides whether to post a notification promoting another app,
 * then schedules the next check. onReceive posts on the first run, while the isFristNoti
 * preference is still "1", or when isTimeToNoti finds that the current hour matches the rollout
 * slot at LastSendIndex; otherwise it only sets an alarm for the top of the next hour. Posting
 * runs DisplayNotification on a pool thread. It reads an ad list from the first DatabaseHandler
 * row, drops duplicate names, picks an app that is not installed, and shows it with downloaded
 * icon and banner images. It then advances LastSendIndex, clears the first-run flag and
 * reschedules. Configuration is JSON from the first DefaultConfigDatabaseHandler row, with a
 * built-in fallback, and every counter lives in the AdData.MY_PREFS_NAME preferences.
 */
package my.photo.lab.app.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.squareup.picasso.Picasso;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("msg", "ReminderReceiver onReceive ");
        Calendar calendar = Calendar.getInstance();
        // The formatted timestamp is used only in the log lines written below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm dd-MM-yyyy");
        String dateString = simpleDateFormat.format(calendar.getTime());

        // The first-run flag defaults to "1" when it was never saved, so a fresh install posts on
        // its first alarm whatever the hour. matches() requires the whole string to equal "1", and
        // makeNotification later stores "0".
        if (GetData(context, "isFristNoti", "1").matches("1") || isTimeToNoti(context)) {
            Log.w("msg", "ReminderReceiver onReceive True");
            appendLog(dateString + " True");
            // Runs on a background thread: building the notification waits for two image
            // downloads, which must not block the thread running onReceive.
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new DisplayNotification(context.getApplicationContext()));
        } else {
            appendLog(dateString + " False");
            Log.w("msg", "ReminderReceiver onReceive False");
            // No post this time, so the alarm is only rearmed for the next full hour, which makes
            // the check repeat hourly.
            setNextNoti(context);
        }
    }

    /**
     * Each call opens the file in append mode, writes one line and closes it. IOExceptions from
     * creating or writing are printed and swallowed, so a logging failure does not interrupt the
     * caller.
     */
    public void appendLog(String text) {
        File logFile = new File("sdcard/log.file");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            //BufferedWriter for performance, true to set append to file flag
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether the package manager knows the package name, using NameNotFoundException as
     * the false case. GET_ACTIVITIES also loads activity info, which the result ignores.
     */
    private boolean appInstalledOrNot(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * True only when three things hold: the current hour is in the rollout list, it equals the
     * entry at LastSendIndex, and total_in_day is positive. With rollout ["9","13","20"] and
     * LastSendIndex 1, only a run during hour 13 passes. The config table needs at least one row.
     * A LastSendIndex left from a longer list wraps around the current one.
     */
    public boolean isTimeToNoti(Context context) {
        Calendar calendar = Calendar.getInstance();
        boolean isTrueTime = false;
        // The 24-hour value is turned into a string without padding, for example "9" rather than
        // "09", so it compares directly with rollout entries such as the defaults "9", "13" and
        // "20".
        String time = calendar.get(Calendar.HOUR_OF_DAY) + "";
        DefaultConfigDatabaseHandler db = new DefaultConfigDatabaseHandler(context);
        Log.w("msg", "data config -" + db.getAllContacts().get(0));
        // Bad or incomplete JSON in that row yields the 9/13/20 default model instead of an
        // exception.
        ConfigModel configDefault = getConfigModel("" + db.getAllContacts().get(0));
        ArrayList<String> time_rollout_key_config = configDefault.getTimeRollout();
        // Only makeNotification advances LastSendIndex, so the target hour stays the same across
        // hourly checks until a post happens.
        int last_send_index = getSharedPreferencesData(context, "LastSendIndex", 0);
        appendLog("last index + " + last_send_index);
        // An empty rollout list fails the indexOf test first, so the modulo by size never runs
        // with zero. matches() treats the rollout entry as a regex, which behaves as equality for
        // plain digit strings.
        if (time_rollout_key_config.indexOf(time) != -1 && time_rollout_key_config.get(last_send_index % time_rollout_key_config.size()).matches(time) && configDefault.getTotalInDay() > 0) {
            isTrueTime = true;
        } else {
            isTrueTime = false;
        }
        return isTrueTime;
    }

    /**
     * Targets the top of the next hour. At 14:37, adding one hour gives 15:37 and zeroing the
     * minute gives 15:00; seconds and milliseconds keep their current values. GrowHelper then arms
     * the alarm and enables the boot receiver.
     */
    public void setNextNoti(Context context) {
        Calendar calander = Calendar.getInstance(TimeZone.getDefault());
        calander.add(Calendar.HOUR, 1);
        calander.set(Calendar.MINUTE, 0);
        GrowHelper.scheduleRepeatingRTCN2(context, calander.getTimeInMillis());
        GrowHelper.enableBootReceiver(context);
    }
    /**
     * apply() writes asynchronously. Later reads in this process see the value at once, while the
     * disk copy follows.
     */
    public void SaveData(Context context, String key, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AdData.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, data);
        editor.apply();
    }
    public String GetData(Context context, String key, String def) {
        SharedPreferences prefs = context.getSharedPreferences(AdData.MY_PREFS_NAME, Context.MODE_PRIVATE);
        String restoredText = prefs.getString(key, def);
        return restoredText;
    }
    /**
     * Int counterpart used for LastSendIndex, nextNTime and the daily totals. A key stored under
     * another type makes getInt throw ClassCastException.
     */
    public int getSharedPreferencesData(Context context, String key, int def) {
        SharedPreferences prefs = context.getSharedPreferences(AdData.MY_PREFS_NAME, Context.MODE_PRIVATE);
        int total = prefs.getInt(key, def);
        return total;
    }

    public void setSharedPreferencesData(Context context, String key, int total) {
        SharedPreferences.Editor editor = context.getSharedPreferences(AdData.MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(key, total);
        editor.apply();
    }
    /**
     * Returns the rollout hour at the stored nextNTime index, then moves the index forward and
     * wraps to 0 after the last entry. With ["9","13","20"], successive calls return 9, 13, 20, 9.
     * Entries must be integer strings for parseInt.
     */
    public int getSmartTime(Context context, ConfigModel configDefault) {
        ArrayList<String> time_rollout_key_config = configDefault.getTimeRollout();
        int a = getSharedPreferencesData(context, "nextNTime", 0);
        if ((a + 1) < time_rollout_key_config.size()) {
            setSharedPreferencesData(context, "nextNTime", (a + 1));
        } else {
            setSharedPreferencesData(context, "nextNTime", 0);
        }
        return Integer.parseInt(time_rollout_key_config.get(a));
    }


    /**
     * is_service_enabled is true only when its string form is exactly "true", and total_in_day
     * must be an integer string. Any exception, including a missing key, returns
     * getDefaultConfigModel, so callers get a model in every case.
     */
    public ConfigModel getConfigModel(String data) {
        ArrayList<String> time_rollout = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            boolean is_service_enabled = jsonObject.get("is_service_enabled").toString().matches("true");
            int total_in_day = Integer.parseInt(jsonObject.get("total_in_day").toString());
            // The value is re-parsed from its string form, so time_rollout works whether it is
            // stored as a JSON array or as a string that holds one.
            JSONArray time_rollout_key = new JSONArray(jsonObject.get("time_rollout").toString());
            for (int b = 0; b < time_rollout_key.length(); b++) {
                time_rollout.add("" + time_rollout_key.get(b).toString());
            }
            return new ConfigModel(is_service_enabled, total_in_day, time_rollout);
        } catch (JSONException ee) {
            return getDefaultConfigModel();
        } catch (Exception e) {
            return getDefaultConfigModel();
        }
    }

    /**
     * Fallback settings: service on, one post per day, at hours 9, 13 and 20.
     */
    public ConfigModel getDefaultConfigModel() {
        ArrayList<String> time_rollout = new ArrayList<>();
        time_rollout.add("9");
        time_rollout.add("13");
        time_rollout.add("20");
        return new ConfigModel(true, 1, time_rollout);
    }

    /**
     * Returns the millis for hour i, minute 0, a given number of days from now in the default time
     * zone; seconds and milliseconds keep their current values. For example, days 1 and i 9 give
     * tomorrow at 09:00 plus the current seconds.
     */
    public long getNextDay(int days, int i) {
        Calendar calander = Calendar.getInstance(TimeZone.getDefault());
        calander.add(Calendar.DATE, days);
        calander.set(Calendar.HOUR_OF_DAY, i);
        calander.set(Calendar.MINUTE, 0);
        return calander.getTimeInMillis();
    }


    /**
     * Gets the application context from onReceive, which stays valid after the receiver returns
     * and while this runs on the pool thread.
     */
    public class DisplayNotification implements Runnable {
        Context mContext;
        NotificationManager mNotificationManager;

        public DisplayNotification(Context context) {
            this.mContext = context;
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        public void run() {
            makeNotification(mContext);
        }

        /**
         * Posting comes first and the counter updates after it. LastSendIndex advances and
         * isFristNoti is cleared even when buildLocalNotification finds no ad and shows nothing.
         */
        private void makeNotification(Context context) {
            Log.w("fat", "ReminderReceiver------------");
            Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent intent = PendingIntent.getActivity(context, GrowHelper.ALARM_TYPE_RTC, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            buildLocalNotification(context, intent);
            DefaultConfigDatabaseHandler db = new DefaultConfigDatabaseHandler(context);
            Log.w("msg", "data config -" + db.getAllContacts().get(0));
            String data = "" + db.getAllContacts().get(0);
            ConfigModel configDefault = getConfigModel(data);
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            String dateString = simpleDateFormat.format(calendar.getTime());
            // The key is "totalSentToday" followed by the dd-MM-yyyy date, so each calendar day
            // starts counting at 0 under a new key.
            int totalSentToday = getSharedPreferencesData(context, "totalSentToday" + dateString, 0);
            setSharedPreferencesData(context, "totalSentToday" + dateString, totalSentToday + 1);
            ArrayList<String> time_rollout = configDefault.getTimeRollout();
            // The first post resets the slot index to 0 instead of advancing it.
            if (GetData(context, "isFristNoti", "1").matches("1")) {
                setSharedPreferencesData(context, "LastSendIndex", 0);
            } else {
                // Advance to the next rollout slot, wrapping back to the first one
                int last_send_index = getSharedPreferencesData(context, "LastSendIndex", 0);
                // With three rollout hours, index 1 becomes 2. Index 2 becomes 0, because 2 + 1 is
                // not below 3.
                if ((last_send_index + 1) < time_rollout.size()) {
                    setSharedPreferencesData(context, "LastSendIndex", (last_send_index + 1));
                } else {
                    setSharedPreferencesData(context, "LastSendIndex", 0);
                }
            }
            // From here on, onReceive's first-run bypass no longer applies, and posting depends
            // only on isTimeToNoti.
            SaveData(context, "isFristNoti", "0");
            // Rearms for the next hour, so the true branch of onReceive also ends with an alarm
            // set.
            setNextNoti(context);
        }
    }

    /**
     * Shows nothing when parsing yields no apps or when every listed app is already installed.
     */
    public void buildLocalNotification(Context context, PendingIntent pendingIntent) {
        DatabaseHandler db = new DatabaseHandler(context);
        Log.w("msg", "data from storage -" + db.getAllContacts().get(0));
        AdModel model = getDataFromDatabase(context, "" + db.getAllContacts().get(0));
        if (model != null) {
            getNotification(model.getAppName(), model.getAppDesc(), model.getAppBanner(), model.getAppIconUrl(), model.getAppPkg(), context);
        }
    }

    /**
     * Expects three levels: a top object whose values are objects, whose values are arrays of app
     * objects with app_name, icon_url, banner_url, pkg_name and app_desc. For example,
     * {"a":{"games":[x,y]}} yields two models. A parse error stops the walk but keeps the apps
     * collected so far. The other four AdModel fields are set to empty strings.
     */
    public AdModel getDataFromDatabase(Context context, String data) {
        if (data.length() != 0) {
            ArrayList<AdModel> appListAllData = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(data);
                for (int a = 0; a < jsonObject.length(); a++) {
                    // Values are re-parsed from their string form, so nested entries may be
                    // objects or strings that hold JSON.
                    JSONObject jsonObject1 = new JSONObject(jsonObject.get(jsonObject.names().getString(a)).toString());
                    for (int i = 0; i < jsonObject1.length(); i++) {
                        JSONArray jsonArray = jsonObject1.getJSONArray(jsonObject1.names().getString(i));
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject jsonObject2 = new JSONObject(jsonArray.get(j).toString());
                            String app_name = jsonObject2.getString("app_name");
                            String icon_url = jsonObject2.getString("icon_url");
                            String banner_url = jsonObject2.getString("banner_url");
                            String pkg_name = jsonObject2.getString("pkg_name");
                            String app_desc = jsonObject2.getString("app_desc");
                            AdModel model = new AdModel(app_name, icon_url, banner_url, pkg_name, app_desc, "", "", "", "");
                            appListAllData.add(model);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Deduplicating before the draw keeps an app listed in several categories from being
            // more likely to be picked.
            if (appListAllData.size() > 0) {
                ArrayList<AdModel> appList = removeDuplicateEntry(appListAllData);
                int index = getRandom(context, appList);
                // getRandom's -1 means every app is installed. It becomes null so that
                // buildLocalNotification shows nothing.
                return index == -1 ? null : appList.get(index);
            }
        }
        return null;
    }

    /**
     * Keeps the first occurrence of each app name, in order. Later entries with the same name are
     * dropped even when their package differs.
     */
    public ArrayList<AdModel> removeDuplicateEntry(ArrayList<AdModel> appList) {
        // Recreate the app list without any duplicate app name.
        ArrayList<AdModel> nonDuplicateList = new ArrayList<AdModel>();
        ArrayList<String> temp = new ArrayList<String>();
        for (int j = 0; j < appList.size(); j++) {
            if (!temp.contains(appList.get(j).getAppName())) {
                temp.add("" + appList.get(j).getAppName());
                nonDuplicateList.add(appList.get(j));
            }
        }
        return nonDuplicateList;
    }

    /**
     * Builds and shows a custom notification promoting the given app
     * (expanded layout on SDK >= 16).
     */
    public void getNotification(String appName, String appDesc, String banner_url, String getOnlinePic, String app_pkg, Context context) {
        // One random large icon is chosen per call. It serves as the Picasso placeholder and error
        // image and as the resource fallback, so all fallbacks in this notification match.
        int large_icon = getLargeIcon();
        // A fixed id of 0 means each new post replaces the previous one instead of adding another.
        int mNotificationId = 0;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // A tap opens the store page of the promoted package through the market: scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_pkg));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent penInt = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(penInt);
        mBuilder.setSmallIcon(getSmallIcon());
        mBuilder.setAutoCancel(true);
        // Ongoing keeps the notification from being swiped away, and auto-cancel removes it once
        // tapped.
        mBuilder.setOngoing(true);
        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_tone));
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        // Built before the custom views exist; contentView and bigContentView are assigned on the
        // built Notification below.
        Notification mNotification = mBuilder.build();

        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.bind_small_layout);
        expandedView.setTextViewText(R.id.app_name, appName);
        expandedView.setTextViewText(R.id.app_desc_text, appDesc);
        // Rating, size and download texts are drawn once and shared by both layouts, so the small
        // and large views show the same values.
        String rate = getRandomRate();
        String appSize = getRandomSize();
        String downloads = getRandomDownlaod();
        expandedView.setTextViewText(R.id.app_rating, rate);
        expandedView.setTextViewText(R.id.app_size, appSize);
        expandedView.setTextViewText(R.id.app_total_download, downloads);


        Bitmap bitmap = null;
        try {
            // The outer get() blocks this thread until the download returns. Any exception leaves
            // bitmap null, and the resource icon is used instead.
            bitmap = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    try {
                        // Resized to 200x200 pixels. An IOException from the synchronous load
                        // yields null.
                        return Picasso.get().load(getOnlinePic).resize(200, 200).placeholder(large_icon).error(large_icon).get();
                    } catch (IOException e) {
                        return null;
                    }
                }
            }.execute().get();
        } catch (Exception e) {

        }
        if (bitmap == null) {
            expandedView.setImageViewBitmap(R.id.app_icon, BitmapFactory.decodeResource(context.getResources(), large_icon));
        } else {
            expandedView.setImageViewBitmap(R.id.app_icon, bitmap);
        }
        Bitmap bitmapCard = null;
        try {
            // Center-cropped to 720x500. Unlike the icon, there is no resource fallback, so the
            // card image keeps the layout's own content when this is null.
            bitmapCard = new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    try {
                        return Picasso.get().load(banner_url).resize(720, 500).centerCrop().placeholder(large_icon).error(large_icon).get();
                    } catch (IOException e) {
                        return null;
                    }
                }
            }.execute().get();
        } catch (InterruptedException e) {

        } catch (ExecutionException e) {

        }
        if (bitmapCard != null) {
            expandedView.setImageViewBitmap(R.id.card_image, bitmapCard);
        }
        // The small layout becomes the collapsed view on every SDK level.
        mNotification.contentView = expandedView;
        // bigContentView exists from API 16, so the large layout is attached only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews expandedView2 = new RemoteViews(context.getPackageName(), R.layout.bind_large_layout);
            expandedView2.setTextViewText(R.id.app_name, appName);
            if (bitmap != null) {
                expandedView2.setImageViewBitmap(R.id.app_icon, bitmap);
            } else {
                // Same fallback as the small view: the resource icon is decoded when the download
                // gave nothing.
                bitmap = BitmapFactory.decodeResource(context.getResources(), large_icon);
                expandedView2.setImageViewBitmap(R.id.app_icon, bitmap);
            }
            if (bitmapCard != null) {
                expandedView2.setImageViewBitmap(R.id.card_image, bitmapCard);
            }
            expandedView2.setTextViewText(R.id.app_desc_text, appDesc);
            expandedView2.setTextViewText(R.id.app_rating, rate);
            expandedView2.setTextViewText(R.id.app_size, appSize);
            expandedView2.setTextViewText(R.id.app_total_download, downloads);

            mNotification.bigContentView = expandedView2;
        }
        Log.w("msg", "NotificationManager notify");
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    /**
     * Callers pass a non-empty list, since nextInt(0) would throw. Indexes are redrawn until the
     * package is not installed, so the returned app is always one the device lacks; -1 when the
     * device has them all.
     */
    public int getRandom(Context context, ArrayList<AdModel> appList) {
        Log.w("msg", "getting random app");
        boolean allInstalled = true;
        // A pre-check lets the redraw loop below end: once at least one app is absent, some draw
        // will eventually land on it.
        for (AdModel app : appList) {
            allInstalled = allInstalled && isAppInstalled(context, app.getAppPkg());
        }
        if (allInstalled) {
            return -1;
        }
        int min = 0;
        int max = appList.size() - 1;
        Random r = new Random();
        // nextInt(size) gives 0 to size - 1, and min is 0, so a list of 4 gives indexes 0 to 3.
        int i1 = r.nextInt((max - min) + 1) + min;
        Log.w("msg", "random no is " + i1 + appList.get(i1).getAppName());
        // Each redraw is independent and may repeat an installed index. With one absent app among
        // n, each try succeeds with chance 1/n.
        while (isAppInstalled(context, appList.get(i1).getAppPkg())) {
            Log.w("msg", "random no is " + i1 + appList.get(i1).getAppName() + "  installed try next");
            i1 = new Random().nextInt((max - min) + 1) + min;
            Log.w("msg", "random no is " + i1 + appList.get(i1).getAppName());
        }
        Log.w("msg", "random no is " + i1 + appList.get(i1).getAppName() + " not installed");
        return i1;
    }

    /**
     * nextInt(12) gives 0 to 11, matching the indexes of the twelve drawables below.
     */
    public int getSmallIcon() {
        int min = 0;
        int max = 11;
        Random r = new Random();
        int i1 = r.nextInt((max - min) + 1) + min;
        int[] myImageList = new int[]{R.drawable.gift_small_1, R.drawable.gift_small_2, R.drawable.gift_small_3, R.drawable.gift_small_4, R.drawable.gift_small_5, R.drawable.gift_small_6, R.drawable.gift_small_7, R.drawable.gift_small_8, R.drawable.gift_small_9, R.drawable.gift_small_10, R.drawable.gift_small_11, R.drawable.gift_small_12};
        int imageID = myImageList[i1];
        return imageID;
    }

    /**
     * nextInt(6) gives 0 to 5, matching the six drawables below.
     */
    public int getLargeIcon() {
        int min = 0;
        int max = 5;
        Random r = new Random();
        int i1 = r.nextInt((max - min) + 1) + min;
        int[] myImageList = new int[]{R.drawable.gift_1, R.drawable.gift_2, R.drawable.gift_3, R.drawable.gift_4, R.drawable.gift_5, R.drawable.gift_6};
        int imageID = myImageList[i1];
        return imageID;
    }

    /**
     * Uniform pick from AdData.gameRate. The array must not be empty, or nextInt(0) throws
     * IllegalArgumentException.
     */
    public String getRandomRate() {
        String[] rates = AdData.gameRate;
        int min = 0;
        int max = rates.length - 1;
        Random r = new Random();
        int i1 = r.nextInt((max - min) + 1) + min;
        return rates[i1];
    }

    /**
     * Same uniform pick over AdData.gameSize, with the same non-empty requirement.
     */
    public String getRandomSize() {
        String[] sizes = AdData.gameSize;
        int min = 0;
        int max = sizes.length - 1;
        Random r = new Random();
        int i1 = r.nextInt((max - min) + 1) + min;
        return sizes[i1];
    }

    /**
     * Same uniform pick over AdData.appDownload, with the same non-empty requirement.
     */
    public String getRandomDownlaod() {
        String[] downlaods = AdData.appDownload;
        int min = 0;
        int max = downlaods.length - 1;
        Random r = new Random();
        int i1 = r.nextInt((max - min) + 1) + min;
        return downlaods[i1];
    }
    /**
     * getApplicationInfo with no flags, where NameNotFoundException means the package is absent.
     * getRandom relies on this for each candidate.
     */
    public boolean isAppInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
