/*
 * Splits a ";"-separated ad unit id string into one interstitial wrapper per unit and rotates
 * through them. Each show displays the current wrapper, advances a round-robin index and requests
 * a load for the next wrapper. This class is the callback for every wrapper and records per-id
 * loaded flags in a parallel list.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;

import com.brasavia.android.module.object.Advertisements;

import java.util.ArrayList;
import java.util.List;

class AdvertisementNativeInterstitial implements InterstitialCallback {

    private static final String AD_UNIT_ID_SEPARATOR = ";";

    private List<AdvertisementInterstitialAd> mInterstitialAds;
    private List<Boolean> mInterstitialAdsStatus;
    private int positionOfCurrentInterstitialToShow = 0;

    AdvertisementNativeInterstitial(Context context, Advertisements advertisement) {

        // For example, "a;b;c" gives three wrappers with ids 0, 1 and 2. Each id matches its list
        // position, so the callbacks can index the status list directly.
        String adUnitsArray[] = advertisement.getAdUnitId().split(AD_UNIT_ID_SEPARATOR);
        if (adUnitsArray.length > 0) {
            mInterstitialAds = new ArrayList<>(adUnitsArray.length);
            mInterstitialAdsStatus = new ArrayList<>(adUnitsArray.length);
            for (int i = 0; i < adUnitsArray.length; i++) {
                AdvertisementInterstitialAd mInterstitialAd = new AdvertisementInterstitialAd(context, adUnitsArray[i], i, this);
                mInterstitialAds.add(mInterstitialAd);
                mInterstitialAdsStatus.add(false);
            }
            // Only the first unit is loaded up front. Later units load as the index reaches them.
            requestNewInterstitial();
        }
    }

    private void goToNextAdvertisement() {
        if (mInterstitialAds != null) {
            // Example with three ads: position 2 becomes 3, which equals the size, so it wraps to
            // 0.
            if (++positionOfCurrentInterstitialToShow == mInterstitialAds.size()) {
                positionOfCurrentInterstitialToShow = 0;
            }
        }
    }

    private void requestNewInterstitial() {
        if (mInterstitialAds != null)
            mInterstitialAds.get(positionOfCurrentInterstitialToShow).requestInterstitial();
    }

    void showAdvertisement() {
        if (mInterstitialAds != null) {
            mInterstitialAds.get(positionOfCurrentInterstitialToShow).showAdvertisement();
        }
        // Advances and requests even when nothing was shown, so an ad that is not ready yet gives
        // its turn to the next one.
        goToNextAdvertisement();
        requestNewInterstitial();
    }

    @Override
    public void onAdLoaded(int id) { mInterstitialAdsStatus.set(id, true); }

    @Override
    public void onAdFailed(int id) {
        mInterstitialAdsStatus.set(id, false);
    }

    @Override
    public void onAdClosed(int id) {
        mInterstitialAdsStatus.set(id, false);
    }

    @Override
    public void onAdReloaded(int id) {
        mInterstitialAdsStatus.set(id, false);
    }
}
