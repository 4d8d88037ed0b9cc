// Stand-in for AppLovin MAX's SDK entry point: the ad service is not rebuilt here. It serves only
// the ad units that its caller registered with serveAd; loads of any other ad unit fail with a
// no-fill error. Every callback of the stand-in ads arrives on the main thread.
package com.applovin.sdk;

import android.app.ActivityThread;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final Context context;
    private final Map<String, MaxAd> servedAds = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    /** One instance for each application: a new application starts with no ad served. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new AppLovinSdk(app);
        }
        return instance;
    }

    /** Stand-in only: the instance of the running application, which the ad objects use. */
    public static AppLovinSdk current() {
        return getInstance(ActivityThread.currentApplication());
    }

    public Context getContext() {
        return context;
    }

    /** Stand-in only: from now on loads of adUnitId succeed with an ad of this network and revenue. */
    public MaxAd serveAd(String adUnitId, String networkName, double revenue) {
        MaxAd ad = new MaxAd(adUnitId, networkName, revenue);
        servedAds.put(adUnitId, ad);
        return ad;
    }

    /** Stand-in only: the ad served for adUnitId, now of this format, or null when none is. */
    public MaxAd findAd(String adUnitId, MaxAdFormat format) {
        MaxAd ad = servedAds.get(adUnitId);
        if (ad != null) {
            ad.setFormat(format);
        }
        return ad;
    }

    /** Stand-in only: runs the callback on the main thread. */
    public void post(Runnable callback) {
        mainHandler.post(callback);
    }
}
