/*
 * Starts MuseSdk at the two earliest points Android gives the app process.
 */
package com.pritafen.rhythm;

import android.app.Application;
import android.content.Context;

import com.b2x.MuseSdk;

/**
 * The app's Application: hands MuseSdk the base context and the launcher activity, then the
 * app's creation.
 */
public class RhythmApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so MuseSdk has the context and launcher class
        // before onAppCreate.
        MuseSdk.Inst().attachBaseContext(base, MainActivity.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MuseSdk.Inst().onAppCreate(this);
    }
}
