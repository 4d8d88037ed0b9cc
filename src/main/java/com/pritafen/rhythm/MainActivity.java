/*
 * Forwards each lifecycle callback of the launcher activity to the MuseSdk singleton. Each call
 * comes after super, so the activity is already in its new state when the SDK sees it. MuseSdk
 * passes these on to its plugs, which is how the ad hub gets its activity.
 */
package com.pritafen.rhythm;

import android.app.Activity;
import android.os.Bundle;

import com.b2x.MuseSdk;

/**
 * Stand-in for the game's launcher activity, a Unity player that is not rebuilt here: it only
 * forwards its lifecycle to MuseSdk.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tests read this activity back through getActivity and find that MaxAdSdk holds it
        // once this returns.
        MuseSdk.Inst().onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MuseSdk.Inst().onActivityStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MuseSdk.Inst().onActivityRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MuseSdk.Inst().onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // In the tests, this is where a showing native overlay and the banner are hidden while
        // loaded slots stay loaded.
        MuseSdk.Inst().onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MuseSdk.Inst().onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MuseSdk.Inst().onActivityDestroy();
    }
}
