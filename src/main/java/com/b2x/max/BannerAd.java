/*
 * Shows MAX banner ads inside a container added to the activity's content view. Each doLoad
 * destroys the previous MaxAdView and builds a new one. Every callback except onAdDisplayFailed
 * first checks that its view is still curAdView, so events from a replaced view are dropped. Load,
 * display, click and revenue events are passed to the inherited reporting methods. The activity is
 * captured in doInit, so doInit must run before doLoad or doShow.
 */
package com.b2x.max;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.b2x.AdInst;
import com.b2x.MuseSdk;
import com.b2x.SdkEvent;

public class BannerAd extends MaxAdInst {
    private Activity activity;
    private MaxAdView curAdView;
    private ViewGroup root;

    public BannerAd() {
        this.reloadByShowSpace = 5000L;
    }

    public void doInit() {
        super.doInit();
        this.activity = MuseSdk.Inst().getActivity();

    }

    public void onMaxLoad(boolean success, SdkEvent event) {
        this.onLoad(success, event);
    }

    public void onMaxShow(boolean success, SdkEvent event) {
        // A display is reported only while the base state is LOADED and successShow is false;
        // other displays of the view are ignored.
        if (this.loadState == AdInst.LoadState.LOADED && !this.successShow) {
            this.onShow(success, event);
        }
    }

    public void doLoad(String key) {
        super.doLoad(key);
        if(this.curAdView != null) {
            // The old view is destroyed before being replaced, so it stops loading and refreshing.
            this.curAdView.destroy();
        }

        final MaxAdView adView=new MaxAdView(key);
        // Stored before loadAd so the identity checks in the callbacks accept this view's events.
        this.curAdView = adView;
        // The height is the adaptive banner height in dp, converted to pixels.
        int height = AppLovinSdkUtils.dpToPx(this.activity, MaxAdFormat.BANNER.getAdaptiveSize(this.activity).getHeight());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        adView.setLayoutParams(params);
        adView.setListener(new MaxAdViewAdListener() {
            public void onAdLoaded(MaxAd maxAd) {
                // ignore callbacks from a replaced ad view
                if (BannerAd.this.curAdView != adView) {
                    return;
                }
                BannerAd.this.onMaxLoad(true, BannerAd.this.genMaxEvent(maxAd));
                maxAd.getNetworkPlacement();
            }

            public void onAdDisplayed(MaxAd maxAd) {
                if (BannerAd.this.curAdView != adView) {
                    return;
                }
                BannerAd.this.onMaxShow(true, BannerAd.this.genMaxEvent(maxAd));
            }

            public void onAdHidden(MaxAd maxAd) {
                // Only logs; hiding is reported from doHide instead.
                BannerAd.this.logD("onAdHidden");
            }

            public void onAdClicked(MaxAd maxAd) {
                if (BannerAd.this.curAdView != adView) {
                    return;
                }
                BannerAd.this.onAdClick(BannerAd.this.genMaxEvent(maxAd));
            }

            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                if (BannerAd.this.curAdView != adView) {
                    return;
                }
                BannerAd.this.onMaxLoad(false, BannerAd.this.genErrorEvent(maxError.getMessage()));
            }

            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                // This callback has no current-view check, but onMaxShow's state check still
                // applies.
                BannerAd.this.onMaxShow(false, BannerAd.this.genMaxErrorEvent(maxAd, maxError.getMessage()));
            }

            public void onAdExpanded(MaxAd maxAd) {
            }

            public void onAdCollapsed(MaxAd maxAd) {
            }
        });
        adView.setRevenueListener(new MaxAdRevenueListener() {
            public void onAdRevenuePaid(MaxAd maxAd) {
                // Every paid-revenue event is passed on as it arrives, whichever view state
                // applies.
                BannerAd.this.onAdRevenue(maxAd);
            }
        });
        adView.loadAd();
    }

    public void doShow() {
        super.doShow();
        if (this.root != null) {
            // The previous container is emptied and detached from its parent before a new one is
            // built, so only one banner container stays in the content view.
            this.root.removeAllViews();
            ((ViewGroup) this.root.getParent()).removeView(this.root);
        }

        // A new container is attached on each show, in place of the previous one.
        this.root = generateBannerViewContainer(this.activity, this.showPos);
        if (this.curAdView != null) {
            // If nothing has been loaded yet, the new container is attached empty.
            this.root.addView(this.curAdView);
        }
    }

    public void doHide() {
        super.doHide();
        // Stops refresh and sets the container to GONE without removing it; the next doShow
        // detaches it.
        this.curAdView.stopAutoRefresh();
        if (this.root != null) {
            this.root.setVisibility(View.GONE);
        }
        this.onHide();
    }

    public void doTick() {
        super.doTick();
    }

    public static ViewGroup generateBannerViewContainer(Activity activity, int position) {
        FrameLayout content = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.FILL_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = null;
        // half screen width in landscape, full width otherwise
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams = new LinearLayout.LayoutParams((activity.getResources().getDisplayMetrics().widthPixels) / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The content view is a FrameLayout, so addView converts the LinearLayout params to
        // FrameLayout.LayoutParams; that is what makes the casts below valid. In landscape on a
        // screen 2400 pixels wide, the container is 1200 pixels wide.
        content.addView(layout, layoutParams);
        // Position 0 places the banner at top centre, and any other value places it at bottom
        // centre.
        if (position == 0) {
            ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else {
            ((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        // Requested again because the gravity was changed after the view was attached.
        layout.requestLayout();
        return layout;
    }


}
