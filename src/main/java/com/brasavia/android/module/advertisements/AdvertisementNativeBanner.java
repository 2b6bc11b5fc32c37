/*
 * Holds an advertisement description and lazily creates an ad manager banner view of standard
 * banner size for its ad unit. No ad request is made here.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.brasavia.android.module.object.Advertisements;

public class AdvertisementNativeBanner {

    PublisherAdView mPubAdView;
    PublisherAdView mBannerAd;
    boolean showAdWhenLoaded = false;
    Context mContext;
    Advertisements mAdvertisements;

    public AdvertisementNativeBanner(Context context, Advertisements advertisement) {
        mContext = context;
        mAdvertisements = advertisement;
    }

    public Advertisements getmAdvertisements() {
        return mAdvertisements;
    }

    public View createView(Context context) {
        mPubAdView = new PublisherAdView(mContext);
        mPubAdView.setAdUnitId(mAdvertisements.adUnitId);
        mPubAdView.setAdSizes(AdSize.BANNER);
        return mPubAdView;
    }

    /**
     * Creates the view on the first call and returns the same instance afterwards. Calling
     * createView directly replaces it.
     */
    public PublisherAdView getmPubAdView() {
        if (mPubAdView == null)
            createView(mContext);
        return mPubAdView;
    }
}
