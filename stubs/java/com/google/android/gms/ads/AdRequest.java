package com.google.android.gms.ads;

/** Stand-in for the ad SDK's AdRequest: an empty request for the test ads. */
public class AdRequest {

    /** Error code of a load without a unit id. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
