/*
 * Wraps one Google Mobile Ads interstitial for one ad unit and reports each event to a callback,
 * tagged with its id. The constructor only sets up the ad and its listener. requestInterstitial
 * must load an ad before showAdvertisement can display one. After repeated load failures the ad is
 * marked invalid, and requests and shows are then ignored.
 */
package com.brasavia.android.module.advertisements;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdvertisementInterstitialAd {

    /**
     * Failures are counted over the object's whole life, and the count is never reset.
     */
    private static final int MAX_RETRY = 3;

    private Context context = null;
    private InterstitialAd interstitial;
    private boolean valid = true;
    private int retry = 0;

    private String adUnitId = "";
    private InterstitialCallback callback;
    /**
     * Returned in every callback so the owner can index its per-ad lists.
     */
    private int id;

    AdvertisementInterstitialAd(Context context, String adUnitId, int identifier, InterstitialCallback callback) {
        this.adUnitId = adUnitId;
        this.context = context;
        this.callback = callback;
        this.id = identifier;
        initAd();
    }

    private void initAd() {
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Requests the next ad as soon as this one closes, so one is ready for the next
                // show.
                requestInterstitial();
                if(callback != null)
                    callback.onAdClosed(id);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Example: the first two failures each reload and report onAdReloaded. The third
                // sets valid to false and reports onAdFailed.
                retry++;
                if (retry >= MAX_RETRY) {
                    valid = false;
                    if(callback != null)
                        callback.onAdFailed(id);
                } else {
                    requestInterstitial();
                    if(callback != null)
                        callback.onAdReloaded(id);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(callback != null)
                    callback.onAdLoaded(id);
            }
        });
    }

    public boolean isValid() { return valid; }

    void requestInterstitial() {
        if (interstitial != null && isValid()) {
            AdRequest.Builder adRequest;
            adRequest = AdvertisementTestDevice.getAdRequestBuildWithTestDevices(false);
            interstitial.loadAd(adRequest.build());
        }
    }

    void showAdvertisement() {
        // A show is attempted while the ad is loaded or still loading.
        if (interstitial != null && (interstitial.isLoaded() || interstitial.isLoading()) && isValid()) {
            interstitial.show();
        }
    }
}
