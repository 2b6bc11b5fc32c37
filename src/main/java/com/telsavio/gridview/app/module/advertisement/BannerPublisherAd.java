/*
 * Wraps a Google publisher ad view as a Banner: the constructor builds the view and starts the
 * first ad request, a listener updates the shared error flag and the view's visibility as each
 * load ends, and reload sends a fresh request on the same view.
 */
package com.telsavio.gridview.app.module.advertisement;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.brasavia.android.module.advertisements.AdvertisementTestDevice;

public class BannerPublisherAd extends Banner<PublisherAdView> {

    private PublisherAdView adView;

    BannerPublisherAd(Context context, String adUnitId, AdSize adSize, BannerLoadListener listener) {
        super(listener);
        init(context, adUnitId, adSize);
    }

    protected void init(Context context, String adUnitId, AdSize adSize) {

        // The view starts GONE so an empty slot takes no space until an ad has loaded.
        adView = new PublisherAdView(context);
        adView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        adView.setAdSizes(adSize);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error flag is set before the listener is told, so isError gives the same
                // value the callback passes; BannerManager creates this with a null listener,
                // hence the null check.
                setError(true);
                adView.setVisibility(View.GONE);
                if (getListener() != null)
                    getListener().onLoadFinish(isError());
            }

            @Override
            public void onAdLoaded() {
                setError(false);
                adView.setVisibility(View.VISIBLE);
                if (getListener() != null)
                    getListener().onLoadFinish(isError());

            }

        });
        adView.setAdUnitId(adUnitId);
        adView.loadAd(getNewPublisherAdRequest());
    }

    private PublisherAdRequest getNewPublisherAdRequest() {
        // Each load gets a newly built request from the test-device helper.
        PublisherAdRequest.Builder adRequest = AdvertisementTestDevice.getPublisherAdRequestBuildWithTestDevices(false);
        return adRequest.build();
    }

    @Override
    public PublisherAdView getView() {
        return adView;
    }

    @Override
    public void reload() {
        if (adView != null) {
            adView.loadAd(getNewPublisherAdRequest());
        }

    }
}
