// Stand-in for Google Play services ads: com.google.android.gms.ads.AdRequest, an ad request.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The error code of a request that cannot be served, e.g. one without an ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public static final class Builder {

        /** Test devices make no difference to the stand-in. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
