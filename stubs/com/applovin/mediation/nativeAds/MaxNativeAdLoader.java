// Stand-in for AppLovin MAX's native ad loader: a load gets the served ad, rendered into the given
// view and paid, or a no-fill error.
package com.applovin.mediation.nativeAds;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private String customData;

    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    /**
     * Unlike the real loader, this stub has no view-less load and no separate render call, so the
     * ad is always rendered into the given view here.
     */
    public void loadAd(MaxNativeAdView view) {
        AppLovinSdk sdk = AppLovinSdk.current();
        sdk.post(() -> {
            MaxAd ad = sdk.findAd(adUnitId, MaxAdFormat.NATIVE);
            if (ad == null) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError("No fill for ad unit " + adUnitId));
                return;
            }
            ad.setCustomData(customData);
            view.render(ad);
            listener.onNativeAdLoaded(view, ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }
}
