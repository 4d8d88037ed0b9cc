// Stand-in for AppLovin MAX's ad formats.
package com.applovin.mediation;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat("Banner");
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat("Interstitial");
    public static final MaxAdFormat REWARDED = new MaxAdFormat("Rewarded");
    /**
     * The real class also has LEADER and MREC formats; this stub has only these.
     */
    public static final MaxAdFormat NATIVE = new MaxAdFormat("Native");

    private final String displayName;

    private MaxAdFormat(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Height in dp: 50, or 90 on screens at least 728 dp wide. */
    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        int widthDp = activity.getResources().getConfiguration().screenWidthDp;
        return new AppLovinSdkUtils.Size(widthDp >= 728 ? 90 : 50);
    }
}
