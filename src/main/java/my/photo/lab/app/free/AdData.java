package my.photo.lab.app.free;

import java.util.ArrayList;

/**
 * The more-apps list (filled from the ad server or its cache) and the values the reminder shows.
 */
public class AdData {

    public static final String MY_PREFS_NAME = "MyPrefsFile";
    // Minute of the hour at which the first reminder check is scheduled.
    public static final int MINUTE = 0;

    public static ArrayList<String> data_more_app_link = new ArrayList<>();
    public static ArrayList<String> data_more_app_name = new ArrayList<>();
    public static ArrayList<String> data_more_app_icon = new ArrayList<>();
    public static ArrayList<String> data_more_app_desc = new ArrayList<>();
    public static ArrayList<String> data_more_app_banner = new ArrayList<>();

    public static String[] gameRate = new String[]{"4.2", "4.4", "4.5", "4.7", "4.8"};
    public static String[] gameSize = new String[]{"3.8 MB", "5.2 MB", "7.9 MB", "12 MB"};
    public static String[] appDownload = new String[]{"10K+", "50K+", "100K+", "1M+"};
}
