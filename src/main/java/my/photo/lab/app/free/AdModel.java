/*
 * Holds five strings about one listed app, set once in the constructor and read through getters.
 * There are no setters, so changing a value means building a new instance. Nothing is validated,
 * so any value may be null as passed.
 */
package my.photo.lab.app.free;

/**
 * One app of the more-apps list, as ReminderReceiver reads it from the cached list.
 */
public class AdModel {
    private String mAppName;
    private String mAppIconUrl;
    private String mAppBanner;
    private String mAppPkg;
    private String mAppDesc;

    public AdModel(String appName, String iconUrl, String bannerUrl, String pkgName, String appDesc,
                   String rating, String size, String downloads, String link) {
        mAppName = appName;
        mAppIconUrl = iconUrl;
        mAppBanner = bannerUrl;
        mAppPkg = pkgName;
        mAppDesc = appDesc;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppDesc() {
        return mAppDesc;
    }

    public String getAppBanner() {
        return mAppBanner;
    }

    public String getAppIconUrl() {
        return mAppIconUrl;
    }

    public String getAppPkg() {
        return mAppPkg;
    }
}
