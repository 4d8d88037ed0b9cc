// Stand-in for AppLovin MAX's native ad view: it holds the binder's layout and fills its views
// from the loaded ad (plain colours stand for the icon and the media).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;

public class MaxNativeAdView extends FrameLayout {
    private final MaxNativeAdViewBinder binder;

    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
        this.binder = binder;
        addView(binder.mainView);
    }

    /**
     * The title gets the network name, the body the ad unit id and the button a fixed "Open",
     * where the SDK renders the ad's own assets.
     */
    void render(MaxAd ad) {
        ((TextView) findViewById(binder.titleTextViewId)).setText(ad.getNetworkName());
        ((TextView) findViewById(binder.bodyTextViewId)).setText(ad.getAdUnitId());
        ((TextView) findViewById(binder.callToActionButtonId)).setText("Open");
        ((ImageView) findViewById(binder.iconImageViewId)).setImageDrawable(new ColorDrawable(Color.rgb(0xFB, 0x8C, 0x00)));
        findViewById(binder.mediaContentViewGroupId).setBackgroundColor(Color.rgb(0x90, 0xA4, 0xAE));
    }
}
