// Stand-in for the full-screen ads of AppLovin MAX: a load gets the served ad or a no-fill error,
// and a show of a loaded ad is displayed, paid, rewarded when the ad is rewarded, then hidden.
// A destroyed ad sends no more callbacks.
package com.applovin.mediation.ads;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

abstract class FullscreenAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;

    FullscreenAd(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        AppLovinSdk sdk = AppLovinSdk.current();
        sdk.post(() -> {
            if (destroyed) {
                return;
            }
            loadedAd = sdk.findAd(adUnitId, format);
            if (loadedAd == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill for ad unit " + adUnitId));
            } else {
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    public void showAd() {
        final MaxAd ad = loadedAd;
        if (ad == null) {
            Log.w("AppLovinSdk", "showAd before the ad of " + adUnitId + " has loaded");
            return;
        }
        loadedAd = null;
        // All four callbacks fire in one main-thread task and nothing is put on screen. The SDK
        // instead shows the ad full screen and hides it only once the user closes it.
        AppLovinSdk.current().post(() -> {
            if (destroyed) {
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            if (listener instanceof MaxRewardedAdListener) {
                ((MaxRewardedAdListener) listener).onUserRewarded(ad, ad.getReward());
            }
            listener.onAdHidden(ad);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
