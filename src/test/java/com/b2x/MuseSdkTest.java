/*
 * Checks the SDK as a started app sees it: the manifest's meta-data and permissions are read, the
 * ad plug is registered, and the launcher activity reaches MaxAdSdk through that plug. The second
 * test puts recording plugs into the private plug map to see which registered names receive the
 * showReviewAlert, shareText and startAppStore calls. Both tests share the process-wide
 * singletons, so each removes what it added.
 */
package com.b2x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.b2x.max.MaxAdSdk;
import com.b2x.plugs.IPlug;
import com.pritafen.rhythm.MainActivity;
import com.pritafen.rhythm.RhythmApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MuseSdkTest {

    @Test
    public void appStartReadsManifestLoadsPlugAndForwardsLifecycle() {
        // Robolectric builds the manifest's Application, so MuseSdk has already run
        // attachBaseContext and onAppCreate by this point.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RhythmApplication);
        MuseSdk sdk = MuseSdk.Inst();
        // The interstitial entry holds two ids joined by ';'.
        assertEquals("e3c2f5a4d6b7c8e9;e3c2f5a4d6b7c8ea", sdk.getMetaDatas().getString("interstitial"));
        assertTrue(sdk.hasPlug("MaxADPlug"));
        assertTrue(sdk.getPermissions().contains("android.permission.INTERNET"));

        // setup() runs create, start and resume, and each is forwarded to MuseSdk.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(controller.get(), sdk.getActivity());
        // MaxADPlug.onActivityCreate started MaxAdSdk with the activity and the parsed ids.
        MaxAdSdk max = MaxAdSdk.Inst();
        assertSame(controller.get(), max.activity);
        // Cleared first so that initAd(false) builds the slot list afresh.
        max.allAdList.clear();
        max.initAd(false);
        List<AdInst.InstType> types = new ArrayList<>();
        for (AdInst ad : max.allAdList) {
            types.add(ad.instType);
        }
        assertEquals(Arrays.asList(AdInst.InstType.NativeInters, AdInst.InstType.NativeInters,
                AdInst.InstType.Inters, AdInst.InstType.Reward, AdInst.InstType.Banner), types);
        // The hub is process-wide, so the slots are removed before the next test.
        max.allAdList.clear();
        max.intersTypeList.clear();
    }

    @Test
    public void callsReachOnlyRegisteredPlugs() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        MuseSdk sdk = MuseSdk.Inst();
        // A registered plug answers null to a name it does not handle.
        assertNull(sdk.callPlug("MaxADPlug", "anything"));
        assertFalse(sdk.hasPlug("google_services"));
        assertNull(sdk.callPlug("google_services", "showReviewAlert"));
        // With no plug registered for the store, the call only has to return without throwing.
        sdk.startAppStore("com.pritafen.rhythm");

        // plugMap is private, so reflection puts the recording plugs where registered ones are
        // kept.
        Map<String, IPlug> plugMap = plugMap();
        RecordingPlug google = new RecordingPlug("google_services");
        plugMap.put(google.getName(), google);
        try {
            sdk.showReviewAlert();
            sdk.shareText("hello", "world");
            sdk.startAppStore("com.pritafen.rhythm");
            // Each call is recorded as its name plus Arrays.toString of its arguments; for
            // example, shareText with hello and world gives "shareText[hello, world]".
            assertEquals(Arrays.asList("showReviewAlert[]", "shareText[hello, world]",
                    "startAppStore[com.pritafen.rhythm]"), google.calls);

            RecordingPlug amazon = new RecordingPlug("amazon_pay");
            plugMap.put(amazon.getName(), amazon);
            // With both plugs registered, the store call reaches only the second one, so the first
            // plug's count stays 3.
            sdk.startAppStore("com.pritafen.rhythm");
            assertEquals(Arrays.asList("startAppStore[com.pritafen.rhythm]"), amazon.calls);
            assertEquals(3, google.calls.size());
            plugMap.remove(amazon.getName());
        } finally {
            // Removed in finally, so a failed assertion does not leave the plug for later tests.
            plugMap.remove(google.getName());
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, IPlug> plugMap() throws Exception {
        Field field = MuseSdk.class.getDeclaredField("plugMap");
        field.setAccessible(true);
        return (Map<String, IPlug>) field.get(MuseSdk.Inst());
    }

    /** A plug of another app, recording the calls routed to it. */
    private static class RecordingPlug implements IPlug {
        private final String name;
        final List<String> calls = new ArrayList<>();

        RecordingPlug(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object plugCall(String method, Object... args) {
            calls.add(method + Arrays.toString(args));
            return null;
        }

        @Override
        public void attachBaseContext(Context appContext) {
        }

        @Override
        public void onAppCreate(Application app) {
        }

        @Override
        public void onActivityCreate(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStart() {
        }

        @Override
        public void onActivityRestart() {
        }

        @Override
        public void onActivityPause() {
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
    }
}
