// Stand-in for Google Play services ads: com.google.android.gms.ads.doubleclick.PublisherAdRequest, an ad
// manager request.
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

    public static final class Builder {

        /** Test devices make no difference to the stand-in. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
