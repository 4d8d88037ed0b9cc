// Stand-in for AppLovin MAX's interstitial (see FullscreenAd).
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAdFormat;

public class MaxInterstitialAd extends FullscreenAd {
    public MaxInterstitialAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.INTERSTITIAL);
    }
}
