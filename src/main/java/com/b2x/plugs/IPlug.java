/*
 * The lifecycle methods mirror the Application and Activity callbacks that RhythmApplication and
 * MainActivity forward through MuseSdk.
 */
package com.b2x.plugs;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * A plug that MuseSdk loads by class name, registers under getName() and hands the app and
 * activity lifecycle.
 */
public interface IPlug {
    String getName();

    void attachBaseContext(Context appContext);

    void onAppCreate(Application app);

    void onActivityCreate(Activity activity, Bundle bundle);

    void onActivityStart();

    void onActivityRestart();

    void onActivityPause();

    void onActivityResume();

    void onActivityStop();

    void onActivityDestroy();

    /**
     * Entry point for calls by name. In the tests, MuseSdk routes callPlug and the store, share
     * and rating calls here.
     */
    Object plugCall(String name, Object... args);
}
