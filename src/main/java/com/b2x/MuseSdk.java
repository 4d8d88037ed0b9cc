/*
 * Acts as a process-wide hub: it reads the app's manifest meta-data, creates plug-ins by class
 * name, passes application and activity lifecycle calls to each plug-in, and routes named calls to
 * a plug-in chosen by name. It also wraps the MaxAdSdk ad calls and posts them onto the UI thread.
 * attachBaseContext must run first, because it stores the context and loads the plug-ins.
 * onActivityCreate must run before any method that posts to the UI thread, because runOnUiThread
 * uses the activity stored there.
 */
package com.b2x;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.b2x.max.MaxAdInst;
import com.b2x.max.MaxAdSdk;
import com.b2x.plugs.IPlug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MuseSdk {
    private static final String TAG = "MuseSdk";
    /**
     * Eagerly created shared instance returned by Inst(); the ad and store wrappers below always
     * post through it rather than through this.
     */
    private static MuseSdk inst = new MuseSdk();

    /**
     * Keeps this placeholder until initAd(String...) or SetAdjustId stores a real value.
     */
    public String adjustAdid = "undefine";
    
    private Context context;
    private Activity activity;
    private Class mainActivity;
    /**
     * Stays null when attachBaseContext finds no meta-data, and plug-ins are then never loaded.
     */
    private MetaData params;

    /**
     * Holds plug-ins in load order and drives every lifecycle fan-out below.
     */
    private List<IPlug> plugList = new ArrayList<>();
    /**
     * Keyed by each plug's getName(); a second plug with the same name replaces the first here but
     * stays in plugList.
     */
    private Map<String, IPlug> plugMap = new HashMap<>();
    private List<String> permissions = new ArrayList<>();

    public MuseSdk() {
    }

    public static MuseSdk Inst() {
        return inst;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public MetaData getMetaDatas() {
        return this.params;
    }

    /**
     * Does nothing if either argument is null. Meta-data comes first from PackageManager with
     * GET_META_DATA and then from the context's own ApplicationInfo; if both are empty, only an
     * error is logged and every lifecycle method walks an empty list.
     */
    public void attachBaseContext(Context appContext, Class mainActivity) {
        if (appContext != null && mainActivity != null) {
            this.context = appContext;
            this.mainActivity = mainActivity;
            Bundle bd = null;

            try {
                PackageManager pm = appContext.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
                bd = ai.metaData;
                if (bd == null) {
                    bd = appContext.getApplicationInfo().metaData;
                }
            } catch (Exception e) {
                // A lookup failure is swallowed, so bd stays null and the error branch below runs.
                e.printStackTrace();
            }

            if (bd == null) {
                Log.e(TAG, "metadata is null");
            } else {
                this.params = new MetaData(bd);
                // The plug-ins and permission names are loaded before any plug receives
                // attachBaseContext, so plugs can already query getPermissions.
                this.loadPlugs();
                this.loadMetaPermissions();
                Iterator<IPlug> iterator = this.plugList.iterator();

                while(iterator.hasNext()) {
                    IPlug plug = iterator.next();
                    plug.attachBaseContext(appContext);
                }

                this.loadParams();
                this.showToast("MuseSdk attachBaseContext success");
            }
        }
    }

    /**
     * Unlike the activity callbacks from onActivityStart on, there is no per-plug try/catch, so an
     * exception in one plug skips the rest and reaches the caller.
     */
    public void onAppCreate(Application app) {
        this.showToast("MuseSdk onAppCreate");
        Iterator<IPlug> iterator = this.plugList.iterator();

        while(iterator.hasNext()) {
            IPlug plug = iterator.next();
            plug.onAppCreate(app);
        }

    }

    private void loadPlugs() {
        // Starts from a fresh list, while plugMap keeps any earlier entries.
        this.plugList = new ArrayList<>();

        this.loadPlugClass("com.b2x.max.MaxADPlug");

    }

    private void loadPlugClass(String plugName) {
        Log.d(TAG, "load plug class:" + plugName);

        try {
            // The class needs an accessible no-arg constructor and must implement IPlug. Any
            // failure, such as a missing class or a failed cast, is logged and the plug is just
            // left out.
            IPlug plug= (IPlug)Class.forName(plugName).getDeclaredConstructor()
                    .newInstance();
            this.plugList.add(plug);
            this.plugMap.put(plug.getName(), plug);
            Log.d(TAG, "load plug class success:" + plugName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "load plug class failed:" + e.getMessage());
        }

    }

    private void loadMetaPermissions() {
        int id = 0;

        while(true) {
            String name;
            // Reads keys muse.permission0, muse.permission1, and so on, and stops at the first
            // null or after 1000 entries. For example, with keys 0, 1 and 3 present, only 0 and 1
            // are added because 2 is missing.
            if ((id >= 1000) || (name = this.params.getRealString("muse.permission" + id)) == null) {
                return;
            }

            this.permissions.add(name);
            ++id;
        }
    }

    public void onActivityCreate(Activity activity, Bundle bundle) {
        // Stored before the plugs run, so MaxADPlug and runOnUiThread see this activity.
        this.activity = activity;
        Log.d(TAG, "onActivityCreate");
        this.showToast("msSdk onActivityCreate");
        Iterator<IPlug> iterator = this.plugList.iterator();

        while(iterator.hasNext()) {
            IPlug plug = iterator.next();
            plug.onActivityCreate(this.activity, bundle);
        }

    }

    public void onActivityStart() {
        Iterator<IPlug> iterator = this.plugList.iterator();

        while(iterator.hasNext()) {
            IPlug plug = iterator.next();

            // Each plug is wrapped separately so that one throwing plug does not keep the later
            // ones from being called; the other lifecycle methods below do the same.
            try {
                plug.onActivityStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onActivityRestart() {
        Iterator<IPlug> iterator = this.plugList.iterator();

        while(iterator.hasNext()) {
            IPlug plug = iterator.next();

            try {
                plug.onActivityRestart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onActivityPause() {
        Iterator<IPlug> iterator = this.plugList.iterator();

        while(iterator.hasNext()) {
            IPlug plug = iterator.next();

            try {
                // MaxADPlug reacts to this call by pausing MaxAdSdk.
                plug.onActivityPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onActivityResume() {
        Iterator<IPlug> iterator = this.plugList.iterator();

        while(iterator.hasNext()) {
            IPlug plug = iterator.next();

            try {
                plug.onActivityResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onActivityStop() {
        Iterator<IPlug> iterator = this.plugList.iterator();

        while(iterator.hasNext()) {
            IPlug plug = iterator.next();

            try {
                plug.onActivityStop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void onActivityDestroy() {
        Iterator<IPlug> iterator = this.plugList.iterator();

        while(iterator.hasNext()) {
            IPlug plug = iterator.next();

            try {
                plug.onActivityDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void showToast(final String msg) {
    }

    private void loadParams() {
    }

    public List<String> getPermissions() {
        return this.permissions;
    }

    public void runOnUiThread(Runnable run) {
        // Needs onActivityCreate to have stored an activity first.
        this.activity.runOnUiThread(run);
    }

    public boolean hasPlug(String name) {
        return this.plugMap.get(name) != null;
    }

    public void callPlugStore(final Object... args) {

            // Prefers the "amazon_pay" plug and falls back to "google_services"; the args are
            // passed through unchanged.
            if (this.plugMap.get("amazon_pay") != null) {
                this.callPlug("amazon_pay", "startAppStore", args);
            } else {
                this.callPlug("google_services", "startAppStore", args);
            }

    }

    public Object callPlug(final String name, final String method, final Object... args) {
        IPlug plug = this.plugMap.get(name);
        // A null result means either that no plug has that name or that the plug itself returned
        // null.
        return plug == null ? null : plug.plugCall(method, args);
    }

    //评价功能
    public void showReviewAlert() {
        MuseSdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MuseSdk.Inst().callPlug("google_services", "showReviewAlert");
            }
        });
    }

    //打开应用商店
    public void startAppStore(String packageName) {
        MuseSdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The package name reaches the store plug as its single argument.
                MuseSdk.Inst().callPlugStore(packageName);
            }
        });
    }



    //分享功能
    public void shareText(Object... args) {
        MuseSdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The varargs array is forwarded as is, so the plug receives the same elements.
                MuseSdk.Inst().callPlug("google_services", "shareText", args);
            }
        });
    }


    //====max广告====
    public void initAd() {
        MuseSdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The logging fail listener is attached after MaxAdSdk.initAd returns, to whatever
                // allAdList then holds. Every entry must be a MaxAdInst, or the cast throws.
                MaxAdSdk.Inst().initAd();

                MaxAdInst.MaxAdFailListener adFailListener = new MaxAdInst.MaxAdFailListener() {

                    @Override
                    public void adError(AdInst adInst) {
                        Log.d(TAG, "adError adInst: " + adInst);
                    }
                };
                for (AdInst item : MaxAdSdk.Inst().allAdList) {
                    MaxAdInst adInst = (MaxAdInst) item;
                    adInst.setAdFailListener(adFailListener);
                }

            }
        });
    }

    public void initAd(String adjustAdid) {
        // Delegates with useMtg set to false.
        initAd(adjustAdid, false);
    }

    public void initAd(String adjustAdid, boolean useMtg) {
        // Stored on the calling thread before posting, so the id is set even before the UI-thread
        // work runs.
        this.adjustAdid = adjustAdid;
        Log.d(TAG, "init ad " + adjustAdid + " useMtg=" + useMtg);
        MuseSdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //默认使用max
                MaxAdSdk.Inst().initAd(useMtg);
                MaxAdInst.MaxAdFailListener adFailListener = new MaxAdInst.MaxAdFailListener() {

                    @Override
                    public void adError(AdInst adInst) {
                        Log.d(TAG, "adError adInst: " + adInst);
                    }
                };
                for (AdInst item : MaxAdSdk.Inst().allAdList) {
                    MaxAdInst adInst = (MaxAdInst) item;
                    adInst.setAdFailListener(adFailListener);
                }
            }
        });
    }



    public void SetAdjustId(String adjustAdid) {
        // Only records the id and does not start ad initialisation.
        this.adjustAdid = adjustAdid;
        Log.d(TAG, "Adjust id " + this.adjustAdid);
    }



    public  void  showNative(){
        MuseSdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked when the posted task runs, not when showNative is called.
                if (MaxAdSdk.Inst().getNativeFlag()) {   //默认使用max
                    MaxAdSdk.Inst().showNative(null);
                }
            }
        });
    }


    public  boolean   isAvailableNative(){

        // Read directly on the caller's thread, unlike the show methods, which post to the UI
        // thread.
        return   MaxAdSdk.Inst().getNativeFlag();  //默认使用max
    }

    public  double   getMaxNativeRevenue(){

        return   MaxAdSdk.Inst().getNativeRevenue();
    }


    public  boolean   isAvailableInters(){

        return   MaxAdSdk.Inst().getIntersFlag();
    }


    public void showSmartInters() {
        MuseSdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MaxAdSdk.Inst().getIntersFlag()) {    //默认使用max
                    MaxAdSdk.Inst().smartShowInters();
                }
            }
        });
    }


    public  boolean   isAvailableInters(String adkey){

        return   MaxAdSdk.Inst().getIntersFlag(adkey);   //默认使用max
    }




    public void showSmartInters(String adkey) {
        MuseSdk.Inst().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The availability check and the show both use the same adkey inside one UI-thread
                // task.
                if (MaxAdSdk.Inst().getIntersFlag(adkey)) {   //默认使用max
                    MaxAdSdk.Inst().smartShowInters(adkey);
                }
            }
        });
    }


}
