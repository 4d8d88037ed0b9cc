/*
 * Holds the four sizes, with defaults of 20 and 3 and then 22 and 5; UpdateData replaces all four
 * at once.
 */
package com.b2x;

import android.content.Context;

/**
 * Close-button sizes in dp for the native interstitial: closeSize and bottomMargin for Google
 * ads, the _0 pair for the other networks.
 */
public class LayoutSize {
    public float closeSize = 20;
    public float bottomMargin = 3;
    public float closeSize_0 = 22;
    public float bottomMargin_0 = 5;

    public LayoutSize(Context context) {
    }

    /**
     * Arguments map in order: close to closeSize, closeMargin to bottomMargin, and the _0 pair the
     * same way.
     */
    public void UpdateData(float close, float closeMargin, float close_0, float closeMargin_0) {
        this.closeSize = close;
        this.bottomMargin = closeMargin;
        this.closeSize_0 = close_0;
        this.bottomMargin_0 = closeMargin_0;
    }
}
