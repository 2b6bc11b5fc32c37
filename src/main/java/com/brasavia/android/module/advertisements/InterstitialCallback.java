package com.brasavia.android.module.advertisements;

/**
 * Told by AdvertisementInterstitialAd how the interstitial with the given index fares.
 */
public interface InterstitialCallback {

	void onAdLoaded(int id);

	void onAdFailed(int id);

	void onAdClosed(int id);

	void onAdReloaded(int id);

}
