/*
 * Builds the broadcast PendingIntent for ReminderReceiver under request code ALARM_TYPE_RTC and
 * hands it to AlarmManager as an exact wake-up alarm. scheduleRepeatingRTCN turns calendar fields
 * into the epoch millis that scheduleRepeatingRTCN2 takes. setExact fires once, and nothing here
 * sets up a repeat.
 */
package my.photo.lab.app.free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Calendar;

/**
 * Arms the one reminder alarm (a new one replaces the old) and enables the boot receiver that
 * re-arms it.
 */
public class GrowHelper {
    public static final int ALARM_TYPE_RTC = 100;

    public static void scheduleRepeatingRTCN(Context context, int year, int month, int date, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // month is zero-based as in Calendar, so 0 is January; seconds are zeroed, but
        // milliseconds keep the current value from getInstance.
        calendar.set(year, month, date, hour, minute, 0);
        scheduleRepeatingRTCN2(context, calendar.getTimeInMillis());
    }

    public static void scheduleRepeatingRTCN2(Context context, long millis) {
        Intent intent = new Intent(context, ReminderReceiver.class);
        // The same request code and intent are used each time, so FLAG_UPDATE_CURRENT returns the
        // same PendingIntent and setExact replaces any pending alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, ALARM_TYPE_RTC, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, millis, alarmIntent);
    }

    public static void enableBootReceiver(Context context) {
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        context.getPackageManager().setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
}
