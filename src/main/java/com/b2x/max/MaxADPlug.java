/*
 * Plug-in that MuseSdk creates by class name and includes in lifecycle fan-out. Only
 * onActivityCreate, which starts MaxAdSdk with the activity and the MuseSdk context, and
 * onActivityPause, which pauses MaxAdSdk, do any work. plugCall returns null for every method
 * name.
 */
package com.b2x.max;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.b2x.MuseSdk;
import com.b2x.plugs.IPlug;

public class MaxADPlug implements IPlug {
    private final String TAG = "Sdk-MaxADPlug";

    @Override
    public String getName() {
        // Key under which MuseSdk stores this plug, so callPlug with this name always yields null.
        return "MaxADPlug";
    }

    @Override
    public void attachBaseContext(Context appContext) {
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        MaxAdSdk.Inst().init(activity,MuseSdk.Inst().getContext());
    }

    @Override
    public void onActivityStart() {
    }

    @Override
    public void onActivityRestart() {
    }

    @Override
    public void onActivityPause() {
        MaxAdSdk.Inst().onPause();



    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityStop() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onAppCreate(Application app) {
    }

    @Override
    public Object plugCall(final String name, final Object... args) {

        return null;
    }
}
