/*
 * Maps each MAX interstitial event to the inherited reporting: loaded or failed goes to onLoad,
 * displayed or display failed goes to onShow, hidden goes to onHide, clicked goes to onAdClick,
 * and paid revenue goes to onAdRevenue.
 */
package com.b2x.max;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * MAX full-screen interstitial. Each load destroys the previous MaxInterstitialAd and builds a new
 * one with its own listeners.
 */
public class InterstitialAd extends MaxAdInst {
    private MaxInterstitialAd ad;

    public InterstitialAd() {
    }

    public void doInit() {
        super.doInit();

    }

    public void doLoad(String key) {
        super.doLoad(key);
        // Destroys and replaces any earlier ad object, so only the latest load can be shown.
        if (this.ad != null) {
            this.ad.destroy();
        }
        this.ad = new MaxInterstitialAd(key);
        this.ad.setListener(new MaxAdListener() {
            public void onAdLoaded(MaxAd maxAd) {
                InterstitialAd.this.onLoad(true, InterstitialAd.this.genMaxEvent(maxAd));
            }

            public void onAdDisplayed(MaxAd maxAd) {
                InterstitialAd.this.onShow(true, InterstitialAd.this.genMaxEvent(maxAd));
            }

            public void onAdHidden(MaxAd maxAd) {
                // Closing by the user reports a hide from here, separately from doHide.
                InterstitialAd.this.onHide();
            }

            public void onAdClicked(MaxAd maxAd) {
                InterstitialAd.this.onAdClick(InterstitialAd.this.genMaxEvent(maxAd));
            }

            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                InterstitialAd.this.onLoad(false, InterstitialAd.this.genErrorEvent(maxError.getMessage()));
            }

            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                InterstitialAd.this.onShow(false, InterstitialAd.this.genMaxErrorEvent(maxAd, maxError.getMessage()));
            }
        });
        this.ad.setRevenueListener(new MaxAdRevenueListener() {
            public void onAdRevenuePaid(MaxAd maxAd) {
                InterstitialAd.this.onAdRevenue(maxAd);
            }
        });
        this.ad.loadAd();

    }

    public void doShow() {
        super.doShow();
        // Needs an earlier doLoad, since ad is created only there.
        this.ad.showAd();
    }

    public void doHide() {
        super.doHide();
        // Reports the hide directly without calling anything on the MAX ad object.
        this.onHide();
    }

    public void doTick() {
        super.doTick();
    }
}
