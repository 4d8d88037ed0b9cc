/*
 * Runs the app's start path in one test and prints a console trace. It covers the manifest's
 * Application, the launcher activity setup, initAd with a fixed id, a native show once the loads
 * are delivered, and the rest of the lifecycle. Every native id in the meta-data is served first,
 * so each native slot loads. Nothing is asserted; the test prints what the SDK reports and whether
 * the overlay left the screen.
 */
package com.pritafen.rhythm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.b2x.MuseSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * The app's start under Robolectric, as the phone runs it (the README's start command, not part of
 * the test run): the manifest's Application, the launcher activity through its lifecycle, the
 * game's MuseSdk.initAd and a native show once one has loaded, with the SDK's log on the console.
 * The MAX stand-in serves the manifest's native ids.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        // Sends every log line to stdout, so the SDK's tags appear on the console.
        ShadowLog.stream = System.out;
        MuseSdk sdk = MuseSdk.Inst();
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        AppLovinSdk ads = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication());
        // The meta-data lists the native ids joined by ';'.
        for (String id : sdk.getMetaDatas().getString("native").split(";")) {
            ads.serveAd(id, "AppLovin", 0.01);
        }

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        sdk.initAd("start-adjust-id");
        // Delivers the load callbacks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("native available: " + sdk.isAvailableNative() + ", revenue " + sdk.getMaxNativeRevenue());
        sdk.showNative();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        System.out.println("on screen: the Ad Break overlay, " + ((ViewGroup) overlay).getChildCount() + " parts");
        // Three seconds lets the overlay's countdown finish before the lifecycle ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // pause hides the showing overlay, and stop and destroy then finish the lifecycle.
        controller.pause().stop().destroy();
        System.out.println("overlay after pause: " + (overlay.getParent() == null ? "hidden" : "still shown"));
    }
}
