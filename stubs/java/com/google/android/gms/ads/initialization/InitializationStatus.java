package com.google.android.gms.ads.initialization;

/** Stand-in for the ad SDK's InitializationStatus: carries nothing. */
public interface InitializationStatus {
}
