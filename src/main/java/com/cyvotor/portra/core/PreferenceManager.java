/*
 * Keeps app settings and cached JSON in one private SharedPreferences file. Every setter uses
 * commit, so the write has finished before it returns. Some keys are built as "<base>_<suffix>"
 * from a country code or the installed versionName, which gives each country or app version its
 * own entry. Cached JSON strings are parsed with Gson into ContentMetaData or
 * CountryContentMetaData when read back.
 */
package com.cyvotor.portra.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyvotor.portra.model.ContentMetaData;
import com.cyvotor.portra.model.CountryContentMetaData;

import java.util.HashSet;
import java.util.Set;

public class PreferenceManager {

    private static final String PREFER_NAME = "com.cyvotor.portra.preference";
    private static final String COACH_MAIN = "COACH_MAIN";

    private static final String CACHE_CONTENTS_UPDATE_TIMESTAMP = "CACHE_CONTENTS_UPDATE_TIMESTAMP";
    private final static String CACHE_CONTENTS = "CACHE_CONTENTS";
    private static final String BUILT_IN_CONTENTS = "BUILT_IN_CONTENTS";
    private static final String DEFAULT_LOAD_COUNTRY_CODE = "DEFAULT_LOAD_COUNTRY_CODE";
    private static final String ACTIVE_CONTENTS = "ACTIVE_CONTENTS";
    private static final String CACHE_DEFAULT_LOADED = "CACHE_DEFAULT_LOADED";
    private final static String CACHE_COUNTRY = "CACHE_COUNTRY";
    private final static String CACHE_COUNTRY_UPDATE_TIMESTAMP = "CACHE_COUNTRY_UPDATE_TIMESTAMP";

    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true, so the coach counts as visible until it is set to false.
     */
    public static boolean getVisibleOfEditorCoachAPNG(Context context) {
        return getPreference(context).getBoolean(COACH_MAIN, true);
    }

    public static void setVisibleOfEditorCoachAPNG(Context context, boolean visible) {
        getPreference(context).edit().putBoolean(COACH_MAIN, visible).commit();
    }

    public static long getCacheContentsUpdateTimeStamp(Context context) {
        return getPreference(context).getLong(CACHE_CONTENTS_UPDATE_TIMESTAMP, 0);
    }

    public static void setCacheContentsUpdateTimeStamp(Context context, long updateTimeStamp) {
        getPreference(context).edit().putLong(CACHE_CONTENTS_UPDATE_TIMESTAMP, updateTimeStamp).commit();
    }

    /**
     * The key is the CACHE_CONTENTS_UPDATE_TIMESTAMP constant plus "_" and the code, so "us" reads
     * "CACHE_CONTENTS_UPDATE_TIMESTAMP_us". A result of 0 means nothing has been stored.
     */
    public static long getCacheCountryUpdateTimeStamp(Context context, String countryCode) {
        return getPreference(context).getLong(String.format("%s_%s", CACHE_CONTENTS_UPDATE_TIMESTAMP, countryCode), 0);
    }

    public static void setCacheCountryUpdateTimeStamp(Context context, String countryCode, long updateTimeStamp) {
        getPreference(context).edit().putLong(String.format("%s_%s", CACHE_CONTENTS_UPDATE_TIMESTAMP, countryCode), updateTimeStamp).commit();
    }

    public static String getCacheContentJSON(Context context) {

        return getPreference(context).getString(CACHE_CONTENTS, null);
    }

    public static void setCacheContentJSON(Context context, String content) {
        getPreference(context).edit().putString(CACHE_CONTENTS, content).commit();
    }

    /**
     * The key is "CACHE_COUNTRY_" plus the code. The result is null when nothing has been cached
     * for that country.
     */
    public static String getCacheCountryJSON(Context context, String countryCode) {
        return getPreference(context).getString(String.format("%s_%s", CACHE_COUNTRY, countryCode), null);
    }

    public static void setCacheCountryJSON(Context context, String countryCode, String content) {
        getPreference(context).edit().putString(String.format("%s_%s", CACHE_COUNTRY, countryCode), content).commit();
    }

    /**
     * Keyed by the installed versionName, so a flag set under one version is not seen once the
     * versionName changes. Nothing is written if the package info cannot be found.
     */
    public static void setBuiltInContents(Context context, boolean enable) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            getPreference(context).edit().putBoolean(String.format("%s_%s", BUILT_IN_CONTENTS, version), enable).commit();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    public static void setDefaultLoadCountryCode(Context context, String countryCode) {
        getPreference(context).edit().putString(DEFAULT_LOAD_COUNTRY_CODE, countryCode).commit();
    }

    public static String getDefaultLoadCountryCode(Context context) {
        // Falls back to "us" until a country has been stored.
        return getPreference(context).getString(DEFAULT_LOAD_COUNTRY_CODE, "us");
    }

    /**
     * Reads the flag for the current versionName. Returns false when it is unset or when the
     * package lookup fails.
     */
    public static boolean isBuiltInContents(Context context) {
        boolean enable = false;

        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            enable = getPreference(context).getBoolean(String.format("%s_%s", BUILT_IN_CONTENTS, version), false);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return enable;
    }

    /**
     * The set from getActiveContents is edited in place; adding a key that is already present or
     * removing an absent one changes nothing. The key is cleared in one commit and the set is
     * stored in a second, so the stored entry is written afresh rather than only being mutated.
     */
    public static void setActiveContent(Context context, String contentKey, boolean value) {
        Set<String> activeContents = getActiveContents(context);

        if (value) activeContents.add(contentKey);
        else activeContents.remove(contentKey);

        getPreference(context).edit().remove(ACTIVE_CONTENTS).commit();
        getPreference(context).edit().putStringSet(ACTIVE_CONTENTS, activeContents).commit();
    }

    /**
     * A missing key yields an empty set, so every key reports false until one has been activated.
     */
    public static boolean isActiveContent(Context context, String contentKey) {
        Set<String> activeContents = getPreference(context).getStringSet(ACTIVE_CONTENTS, new HashSet<String>());

        return activeContents.contains(contentKey);
    }

    private static Set<String> getActiveContents(Context context) {
        return getPreference(context).getStringSet(ACTIVE_CONTENTS, new HashSet<String>());
    }

    public static void setDefaultCacheLoaded(Context context, boolean enable) {
        getPreference(context).edit().putBoolean(CACHE_DEFAULT_LOADED, enable).commit();
    }

    public static boolean isDefaultCacheLoaded(Context context) {
        return getPreference(context).getBoolean(CACHE_DEFAULT_LOADED, false);
    }

    /**
     * Gson returns null for null input, so a missing cache gives null. Malformed JSON also gives
     * null, through the caught JsonSyntaxException.
     */
    public static ContentMetaData getContentMetaData(Context context) {
        String json = getCacheContentJSON(context);
        try {
            return new Gson().fromJson(json, ContentMetaData.class);
        } catch (JsonSyntaxException ignored) {
        }

        return null;
    }

    /**
     * Same behaviour as above, for the per-country cache entry.
     */
    public static CountryContentMetaData getCountryContentMetaData(Context context, String countryCode) {
        String json = getCacheCountryJSON(context, countryCode);
        try {
            return new Gson().fromJson(json, CountryContentMetaData.class);
        } catch (JsonSyntaxException ignored) {
        }

        return null;
    }
}
