/*
 * Two static helpers that share no state: a connectivity check and a numeric comparison of dotted
 * version strings.
 */
package com.cyvotor.portra.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class VersionUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network at all; a network that exists but is not
        // connected also yields false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Compares dotted numeric versions part by part, a missing part counting as 0: "1.0" equals
     * "1", "1.2" is below "1.10". Returns -1, 0 or 1.
     */
    public static int compareTo(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Each part is trimmed and parsed as a whole int, so a non-numeric part such as
            // "2-beta" throws NumberFormatException instead of being compared.
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }
}
