/*
 * Base for the MAX ad types. It builds SdkEvent objects from a MaxAd, turns revenue callbacks into
 * onAdPaid events, notifies the fail listener after failed loads, and notifies the show listener
 * before the base onShow runs.
 */
package com.b2x.max;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.b2x.AdInst;
import com.b2x.SdkEvent;

public class MaxAdInst extends AdInst {
    private ShowListener showListener;
    protected MaxAdFailListener adFailListener;

    public MaxAdInst() {
    }


    public void setAdFailListener(final MaxAdFailListener adFailListener) {
        this.adFailListener = adFailListener;
    }

        public interface MaxAdFailListener {
            void adError(AdInst adInst);
        }



    public void onLoad(boolean success, SdkEvent event) {
        super.onLoad(success, event);
        if (!success) {
            // A failure whose message starts with this prefix notifies the listener at once.
            if (event.message.startsWith("Failed to connect to ms.applvn.com")) {
                adFailListener.adError(this);
            }

            // Read after super.onLoad has run. When both this and the prefix check match, adError
            // is called twice for the same failure.
            if (this.errorLoadNumber >= 3) {
                adFailListener.adError(this);
            }

        }
    }


    public SdkEvent genMaxEvent(MaxAd ad) {
        // MAX fields are filled on top of the base event and success is set to true.
        // genMaxErrorEvent reuses this method, so display-failure events also carry success true
        // along with the message.
        SdkEvent event = this.genAdEvent();
        event.adNetwork = ad.getNetworkName();
        event.revenue = ad.getRevenue();
        event.adUnitId = ad.getAdUnitId();
        event.adNetworkPlacement = ad.getNetworkPlacement();
        // MAX reports ad revenue in US dollars.
        event.revenueCurrency = "USD";
        event.displayName = ad.getFormat().getDisplayName();

        event.success = true;
        return event;
    }

    public SdkEvent genAdEvent() {
        return super.genAdEvent();
    }

    public SdkEvent genErrorEvent(String msg) {
        // No MaxAd is available on load failure, so only the base fields and the message are set.
        SdkEvent event = this.genAdEvent();
        event.message = msg;
        return event;
    }

    public SdkEvent genMaxErrorEvent(MaxAd ad, String msg) {
        SdkEvent event = this.genMaxEvent(ad);
        event.message = msg;
        return event;
    }

    public void onAdRevenue(MaxAd maxAd) {
        Log.d("AdInst", "onAdRevenue " );
        this.onAdPaid(this.genMaxEvent(maxAd));
    }

    public SdkEvent onShow(boolean success, SdkEvent event) {
        // Notified before the base onShow, on success and on failure alike.
        if(this.showListener != null) {
            this.showListener.onShow(this);
        }

        return super.onShow(success, event);
    }

    public interface ShowListener {
        void onShow(AdInst adInst);
    }
}
