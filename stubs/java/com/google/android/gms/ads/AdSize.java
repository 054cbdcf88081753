package com.google.android.gms.ads;

/** Stand-in for the ad SDK's AdSize: the test banner has one size. */
public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
