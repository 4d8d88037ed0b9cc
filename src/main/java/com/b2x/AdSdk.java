/*
 * Gathers the ad slots and drives them. initAd loads every slot and starts a one-second tick on
 * the main looper that calls doTick on each one, so failed and shown slots load again without the
 * caller's help. The show methods only take a slot whose getFlag holds. Interstitial and native
 * shows take the highest getRevenue from their list, while reward and banner each use their single
 * slot.
 */
package com.b2x;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Hub of the ad slots: loads them, ticks them every second on the main thread so that failed and
 * used slots load again, and picks which loaded slot to show.
 */
public class AdSdk {
    private static final String TAG = "AdSdk";
    /**
     * A slot whose wait has ended loads at the next tick, up to this many ms later.
     */
    private static final long TICK_SPACE = 1000L;

    public Context context;
    public Activity activity;
    public List<AdInst> allAdList = new ArrayList<>();
    public List<AdInst> intersTypeList = new ArrayList<>();
    public AdInst nativeIntersAd;
    public AdInst rewardAd;
    public AdInst bannerAd;
    /**
     * Posting to the main looper keeps doTick, and the loads it starts, on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (AdInst ad : allAdList) {
                ad.doTick();
            }
            // Reposts itself, so once started the tick keeps running until it is removed.
            handler.postDelayed(this, TICK_SPACE);
        }
    };

    public void initAd() {
        for (AdInst ad : allAdList) {
            ad.load();
        }
        // Drops any pending tick first, so a second initAd keeps one tick chain instead of
        // starting two.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_SPACE);
    }

    public boolean getIntersFlag() {
        return bestLoaded(intersTypeList, null) != null;
    }

    public boolean getIntersFlag(String adkey) {
        // adkey is not used.
        return getIntersFlag();
    }

    /** Shows the loaded slot of the interstitial list with the highest revenue. */
    public void smartShowInters() {
        // A null type accepts every slot in intersTypeList, whatever its instType.
        AdInst ad = bestLoaded(intersTypeList, null);
        if (ad != null) {
            ad.show(0, null);
        }
    }

    public void smartShowInters(String adkey) {
        Log.d(TAG, "smartShowInters adkey=" + adkey);
        smartShowInters();
    }

    public boolean getNativeFlag() {
        return bestLoaded(allAdList, AdInst.InstType.NativeInters) != null;
    }

    /** The revenue of the best loaded native slot, 0 when none is loaded. */
    public double getNativeRevenue() {
        AdInst ad = bestLoaded(allAdList, AdInst.InstType.NativeInters);
        return ad == null ? 0 : ad.getRevenue();
    }

    /** result may be null: then the show has no callback. */
    public void showNative(AdInst.AdResult result) {
        AdInst ad = bestLoaded(allAdList, AdInst.InstType.NativeInters);
        if (ad != null) {
            ad.show(0, result);
        }
    }

    public void showReward(AdInst.AdResult result) {
        if (rewardAd != null && rewardAd.getFlag()) {
            rewardAd.show(0, result);
        }
    }

    /** Position 0 shows the banner at the top, any other at the bottom. */
    public void showBanner(int pos) {
        if (bannerAd != null && bannerAd.getFlag()) {
            bannerAd.show(pos, null);
        }
    }

    public void hideBanner() {
        if (bannerAd != null) {
            bannerAd.hide();
        }
    }

    /**
     * Strict > keeps the earlier slot on a tie: revenues 0.02 and 0.02 pick the first, while 0.01
     * then 0.03 pick the second. Returns null when no slot passes getFlag.
     */
    private AdInst bestLoaded(List<AdInst> list, AdInst.InstType instType) {
        AdInst best = null;
        for (AdInst ad : list) {
            if ((instType == null || ad.instType == instType) && ad.getFlag()
                    && (best == null || ad.getRevenue() > best.getRevenue())) {
                best = ad;
            }
        }
        return best;
    }
}
