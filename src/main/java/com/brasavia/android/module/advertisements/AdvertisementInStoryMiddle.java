/*
 * Holds a context and an advertisement description for a mid-story ad slot, and exposes only the
 * advertisement.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;

import com.brasavia.android.module.object.Advertisements;

public class AdvertisementInStoryMiddle {

    Context mContext;
    Advertisements mAdvertisements;

    public AdvertisementInStoryMiddle(Context context, Advertisements advertisement) {
        mContext = context;
        mAdvertisements = advertisement;
    }

    public Advertisements getmAdvertisements() {
        return mAdvertisements;
    }
}
