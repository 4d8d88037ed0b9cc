/*
 * Wraps a MAX rewarded ad in the base slot model. doLoad gets the ad for a unit id, attaches
 * listeners and starts loading, and doShow displays it. The SDK callbacks become load, show,
 * click, hide, revenue and reward events for the base class.
 */
package com.b2x.max;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.b2x.SdkEvent;

public class RewardAd extends MaxAdInst {

  private static final String TAG = "MuseSdk-MAXAD";
  private MaxRewardedAd ad;

  @Override
  public void doInit() {
    super.doInit();
  }

  @Override
  public void doLoad(String adid) {
    super.doLoad(adid);
    // Listeners are attached before loadAd, so the load result reaches them.
    ad = MaxRewardedAd.getInstance(adid);
    ad.setListener(new MaxRewardedAdListener() {
      @Override
      public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
        Log.d(TAG, "video onUserRewarded");
        // The reward event carries the amount and label.
        SdkEvent event = genMaxEvent(maxAd);
        event.isReward = true;
        event.rewardAmount = maxReward.getAmount();
        event.rewardLabel = maxReward.getLabel();
        // The one-shot result callback receives the reward event once and is then cleared so it
        // cannot fire again. An exception thrown inside it is swallowed, so onAdResult still runs.
        if (result != null) {
          try {
            result.onResult(event);
          }catch (Exception e) {e.printStackTrace();}
          result = null;
        }
        onAdResult(event);
      }

      @Override
      public void onAdLoaded(MaxAd maxAd) {
        onLoad(true, genMaxEvent(maxAd));
      }

      @Override
      public void onAdDisplayed(MaxAd maxAd) {
        onShow(true, genMaxEvent(maxAd));
      }

      @Override
      public void onAdHidden(MaxAd maxAd) {
        hide();
      }

      @Override
      public void onAdClicked(MaxAd maxAd) {
        onAdClick(genMaxEvent(maxAd));
      }

      @Override
      public void onAdLoadFailed(String adUnitId, MaxError maxError) {
        onLoad(false, genErrorEvent(maxError.getMessage()));
      }

      @Override
      public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
        onShow(false, genMaxErrorEvent(maxAd, maxError.getMessage()));
      }
    });
    ad.setRevenueListener(new MaxAdRevenueListener() {
      @Override
      public void onAdRevenuePaid(MaxAd maxAd) {
        onAdRevenue(maxAd);
      }
    });
    ad.loadAd();
  }

  @Override
  public void doShow() {
    super.doShow();
    // Shows the ad from the latest doLoad, so a load has to come first.
    ad.showAd();
  }

  @Override
  public void doHide() {
    super.doHide();
    onHide();
  }

  @Override
  public void doTick() {
    super.doTick();
  }
}
