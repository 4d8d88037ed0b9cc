// Stand-in for AppLovin MAX's banner view: a load gets the served ad or a no-fill error; a loaded
// banner is displayed and paid each time the view is attached to a window. It draws a plain
// coloured strip with the network's name.
package com.applovin.mediation.ads;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final AppLovinSdk sdk;
    private final TextView label;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loadedAd;
    private boolean destroyed;

    public MaxAdView(String adUnitId) {
        this(adUnitId, AppLovinSdk.current());
    }

    private MaxAdView(String adUnitId, AppLovinSdk sdk) {
        super(sdk.getContext());
        this.adUnitId = adUnitId;
        this.sdk = sdk;
        setBackgroundColor(Color.rgb(0x15, 0x65, 0xC0));
        label = new TextView(sdk.getContext());
        label.setTextColor(Color.WHITE);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        // The stub's load is a lookup of an ad registered in memory, answered on the main thread,
        // whereas the real SDK requests an ad over the network.
        sdk.post(() -> {
            if (destroyed) {
                return;
            }
            loadedAd = sdk.findAd(adUnitId, MaxAdFormat.BANNER);
            if (loadedAd == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill for ad unit " + adUnitId));
            } else {
                label.setText(loadedAd.getNetworkName());
                listener.onAdLoaded(loadedAd);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loadedAd != null) {
            sdk.post(this::display);
        }
    }

    private void display() {
        if (destroyed) {
            return;
        }
        listener.onAdDisplayed(loadedAd);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(loadedAd);
        }
    }

    public void stopAutoRefresh() {
        // The stand-in never refreshes a banner.
    }

    public void destroy() {
        // This only stops later posted callbacks; unlike the real destroy, nothing is released and
        // the view keeps showing its ad.
        destroyed = true;
    }
}
