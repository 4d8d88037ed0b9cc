/*
 * Drives the ad features through MuseSdk and MaxAdSdk the way the game calls them.
 * AppLovinSdk.serveAd decides which network and revenue each id's load returns, and ids that are
 * not served fail to load. Main-looper time is moved by hand: idle runs what is due, and idleFor
 * moves the clock so the one-second tick and the reload waits fire. Assertions read slot state
 * directly or walk the activity's content views for the overlay, close button and banner
 * container.
 */
package com.b2x.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.b2x.AdInst;
import com.b2x.MuseSdk;
import com.b2x.SdkEvent;
import com.b2x.utils.StoreUtils;
import com.pritafen.rhythm.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The ad features as the game calls them, with ads served by the MAX stand-in for the manifest's ids. */
@RunWith(RobolectricTestRunner.class)
public class MaxAdSdkTest {
    /**
     * The manifest's ad unit ids. NATIVE_MTG is the native id that initAd takes when its useMtg
     * flag is true.
     */
    private static final String NATIVE_1 = "c1a0f3e2b4d5a6c7";
    private static final String NATIVE_2 = "c1a0f3e2b4d5a6c8";
    private static final String NATIVE_MTG = "d2b1e4f3c5a6b7d8";
    /**
     * The second interstitial id, which a load reaches after the first one fails.
     */
    private static final String INTERS_2 = "e3c2f5a4d6b7c8ea";
    private static final String REWARDED = "f4d3a6b5e7c8d9fa";
    private static final String BANNER = "a5e4b7c6f8d9eafb";

    private final MuseSdk muse = MuseSdk.Inst();
    private final MaxAdSdk max = MaxAdSdk.Inst();
    private AppLovinSdk ads;
    private ActivityController<MainActivity> controller;
    private FrameLayout content;

    @Before
    public void setUp() {
        // The hub is process-wide: each test starts as a fresh process would, with no slot.
        max.allAdList.clear();
        max.intersTypeList.clear();
        max.nativeIntersAd = null;
        max.rewardAd = null;
        max.bannerAd = null;
        // serveAd on this instance decides how each id's load ends.
        ads = AppLovinSdk.getInstance(RuntimeEnvironment.getApplication());
        // Creating the activity starts MaxAdSdk with this activity through the plug.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        content = controller.get().findViewById(android.R.id.content);
    }

    @Test
    public void initAdLoadsNativeSlotsWithAdjustIdAsCustomData() {
        // Only the first native id is served, so the second native slot fails.
        MaxAd served = ads.serveAd(NATIVE_1, "AppLovin", 0.02);
        // The id given here comes back as the served ad's custom data.
        muse.initAd("adjust-42");
        // Load results arrive on the main looper and are only delivered by idle.
        idle();
        assertEquals("adjust-42", served.getCustomData());
        assertTrue(muse.isAvailableNative());
        List<AdInst> natives = slots(AdInst.InstType.NativeInters);
        assertEquals(AdInst.LoadState.LOADED, natives.get(0).loadState);
        assertEquals(AdInst.LoadState.FAILED, natives.get(1).loadState);
    }

    @Test
    public void useMtgTakesTheMtgNativeIds() {
        // Without an argument, initAd uses the id set by SetAdjustId.
        muse.SetAdjustId("adjust-7");
        muse.initAd();
        assertEquals(2, slots(AdInst.InstType.NativeInters).size());

        // Resets the hub and builds a new activity inside the test, so the second initAd starts
        // with no slots.
        setUp();
        MaxAd mtg = ads.serveAd(NATIVE_MTG, "Mintegral", 0.01);
        // useMtg true replaces the two native ids with the single NATIVE_MTG slot.
        muse.initAd("adjust-8", true);
        idle();
        assertEquals(1, slots(AdInst.InstType.NativeInters).size());
        assertEquals("adjust-8", mtg.getCustomData());
        assertTrue(muse.isAvailableNative());
    }

    @Test
    public void nativeShowsAdBreakCountdownThenCloseAndLoadsAgain() {
        ads.serveAd(NATIVE_1, "Google AdMob", 0.03);
        ads.serveAd(NATIVE_2, "AppLovin", 0.01);
        muse.initAd("adjust");
        idle();
        // The best loaded native is the higher of 0.03 and 0.01.
        assertEquals(0.03, muse.getMaxNativeRevenue(), 1e-9);

        muse.showNative();
        // The overlay is the last child added to the content view.
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue(texts(overlay).contains("Ad Break"));
        assertTrue(texts(overlay).contains("Google AdMob"));
        ImageView close = closeButton(overlay);
        // The close button starts hidden and is visible after 3000 ms of countdown.
        assertEquals(View.GONE, close.getVisibility());
        idleFor(3000);
        assertEquals(View.VISIBLE, close.getVisibility());

        AdInst shown = slots(AdInst.InstType.NativeInters).get(0);
        // A showing slot fails getFlag, so it cannot be picked twice.
        assertFalse(shown.getFlag());
        // Clicking close removes the overlay and ends the show.
        close.performClick();
        assertNull(overlay.getParent());
        idleFor(1000);
        // Within one tick period the slot has loaded again, so getFlag holds once more.
        assertTrue(shown.getFlag());
    }

    @Test
    public void closeButtonSizeFollowsTheAdNetwork() {
        // Robolectric's screen is mdpi: 1 dp is 1 px.
        max.UpdateDataSize(30, 4, 40, 6);
        // UpdateDataSize's first pair applies to this network, and its second pair to the network
        // served later.
        ads.serveAd(NATIVE_1, "Google AdMob", 0.02);
        muse.initAd("adjust");
        idle();
        muse.showNative();
        ImageView close = closeButton(content);
        assertEquals(30, close.getLayoutParams().width);
        assertEquals(4, ((RelativeLayout.LayoutParams) close.getLayoutParams()).bottomMargin);

        idleFor(3000);
        close.performClick();
        // Served before the tick reloads, so the next load returns this network and the close
        // button takes the second pair.
        ads.serveAd(NATIVE_1, "Facebook", 0.02);
        idleFor(1000);
        muse.showNative();
        close = closeButton(content);
        assertEquals(40, close.getLayoutParams().width);
        assertEquals(6, ((RelativeLayout.LayoutParams) close.getLayoutParams()).bottomMargin);
    }

    @Test
    public void smartIntersShowsTheLoadedSlotWithTheHighestRevenue() {
        // The first interstitial id at 0.5 beats the native at 0.02.
        ads.serveAd("e3c2f5a4d6b7c8e9", "AppLovin", 0.5);
        ads.serveAd(NATIVE_1, "Google AdMob", 0.02);
        muse.initAd("adjust");
        idle();
        assertTrue(muse.isAvailableInters());
        AdInst inters = slots(AdInst.InstType.Inters).get(0);
        AdInst nativeAd = slots(AdInst.InstType.NativeInters).get(0);

        // Picks the interstitial because its revenue is higher, and the native slot stays loaded.
        muse.showSmartInters();
        idle();
        // The stand-in displayed and closed the interstitial: it waits for the tick to load again.
        assertTrue(inters.successShow);
        assertEquals(AdInst.LoadState.NONE, inters.loadState);
        assertTrue(nativeAd.getFlag());

        // The adkey is not used; the native slot is now the only loaded one, so it is shown.
        muse.showSmartInters("level_end");
        assertFalse(nativeAd.getFlag());
        assertTrue(texts(content).contains("Ad Break"));
    }

    @Test
    public void rewardedDeliversTheRewardOnce() {
        // The served ad carries a reward of 5 coins, which the event must report.
        ads.serveAd(REWARDED, "AppLovin", 0.1).setReward(5, "coins");
        muse.initAd("adjust");
        idle();
        List<SdkEvent> results = new ArrayList<>();
        max.showReward(results::add);
        idle();
        // One show gives one result, so the callback is not called again.
        assertEquals(1, results.size());
        SdkEvent event = results.get(0);
        assertTrue(event.isReward);
        assertEquals(5, event.rewardAmount);
        assertEquals("coins", event.rewardLabel);
        assertEquals("USD", event.revenueCurrency);
    }

    @Test
    public void bannerShowsAtTopOnceThenHidesAndShowsAtBottom() {
        ads.serveAd(BANNER, "AppLovin", 0.001);
        muse.initAd("adjust");
        idle();
        max.showBanner(0);
        idle();
        ViewGroup top = bannerContainer();
        // Position 0 puts the banner container at the top.
        assertEquals(Gravity.TOP, gravity(top) & Gravity.VERTICAL_GRAVITY_MASK);
        assertTrue(max.bannerAd.successShow);
        // Displayed again by a re-attach: still one show for this load.
        content.removeView(top);
        content.addView(top);
        idle();
        // logD puts the slot type first, so this counts only the banner slot's onShow lines.
        assertEquals(1, showLogs("Banner onShow"));

        max.hideBanner();
        // hideBanner only hides the container, which stays attached.
        assertEquals(View.GONE, top.getVisibility());
        // 6000 ms gives the banner slot time to load again after the hide.
        idleFor(6000);
        max.showBanner(1);
        idle();
        // Position 1 puts the new container at the bottom.
        assertEquals(Gravity.BOTTOM, gravity(bannerContainer()) & Gravity.VERTICAL_GRAVITY_MASK);
        // The reload allowed a second show, which is logged once.
        assertEquals(2, showLogs("Banner onShow"));
    }

    @Test
    public void pauseHidesShowingAdsAndKeepsLoadedOnes() {
        ads.serveAd(NATIVE_1, "Google AdMob", 0.03);
        ads.serveAd(NATIVE_2, "AppLovin", 0.01);
        ads.serveAd(BANNER, "AppLovin", 0.001);
        muse.initAd("adjust");
        idle();
        muse.showNative();
        max.showBanner(1);
        idle();
        ViewGroup banner = bannerContainer();

        // Pausing the activity is forwarded through MuseSdk to the hub.
        controller.pause();
        assertFalse(texts(content).contains("Ad Break"));
        assertEquals(View.GONE, banner.getVisibility());
        // NATIVE_2 was loaded but not shown, so it keeps its ad.
        assertTrue(slots(AdInst.InstType.NativeInters).get(1).getFlag());
    }

    @Test
    public void failedLoadsMoveToTheNextIdRetryFromTheTickAndReportTheThirdFailure() {
        // Only the second interstitial id is served, and the rewarded id is not served at all.
        ads.serveAd(INTERS_2, "AppLovin", 0.2);
        muse.initAd("adjust");
        idle();
        AdInst inters = slots(AdInst.InstType.Inters).get(0);
        AdInst reward = max.rewardAd;
        // The first load of each slot failed.
        assertEquals(AdInst.LoadState.FAILED, inters.loadState);
        assertEquals(1, reward.errorLoadNumber);

        // After the 5000 ms failure wait, the interstitial tries INTERS_2 and loads, which resets
        // its count to 0, while the reward slot fails a second time.
        idleFor(5000);
        assertEquals(AdInst.LoadState.LOADED, inters.loadState);
        assertEquals(0, inters.errorLoadNumber);
        assertEquals(2, reward.errorLoadNumber);
        // Two failures in a row are not yet reported.
        assertFalse(failReported(reward));

        idleFor(5000);
        // A third failure, 5000 ms later, is reported in the MuseSdk log.
        assertEquals(3, reward.errorLoadNumber);
        assertTrue(failReported(reward));
    }

    @Test
    public void countersPersistInThePreferences() {
        // SetStoreValue keeps its value in the preferences under DIRTY_SHOW.
        max.SetStoreValue(3);
        assertEquals(3, StoreUtils.getInt(RuntimeEnvironment.getApplication(), "DIRTY_SHOW", 0));
        // A count kept under this day of the year alone, as on the same date a year ago, is not today's.
        int dayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        StoreUtils.putInt(RuntimeEnvironment.getApplication(), "DAY_NATIVE_NUM_" + dayOfYear, 4);
        // DayNativeNum does not read the key built from the day of the year alone.
        assertEquals(0, max.DayNativeNum());
        max.DayNativeNumAdd();
        max.DayNativeNumAdd();
        // Each DayNativeNumAdd adds one to today's count, starting from 0.
        assertEquals(2, max.DayNativeNum());
    }

    /**
     * Returns the slots of one type in allAdList order, so get(0) is the first one built.
     */
    private List<AdInst> slots(AdInst.InstType type) {
        List<AdInst> list = new ArrayList<>();
        for (AdInst ad : max.allAdList) {
            if (ad.instType == type) {
                list.add(ad);
            }
        }
        return list;
    }

    /**
     * Takes the last MaxAdView that is still attached, so after a re-show this is the current
     * banner's container.
     */
    private ViewGroup bannerContainer() {
        View banner = null;
        for (View view : views(content)) {
            if (view instanceof MaxAdView && view.getParent() != null) {
                banner = view;
            }
        }
        return (ViewGroup) banner.getParent();
    }

    /**
     * The container must sit in a FrameLayout, as the content view is.
     */
    private static int gravity(View view) {
        return ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity;
    }

    /**
     * Takes the last ImageView inside a RelativeLayout, which is the overlay's close button.
     */
    private static ImageView closeButton(View root) {
        ImageView close = null;
        for (View view : views(root)) {
            if (view instanceof ImageView && view.getParent() instanceof RelativeLayout) {
                close = (ImageView) view;
            }
        }
        return close;
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Breadth-first walk: the index loop also visits the children appended to the list while it
     * runs.
     */
    private static List<View> views(View root) {
        List<View> list = new ArrayList<>();
        list.add(root);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) list.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    list.add(group.getChildAt(j));
                }
            }
        }
        return list;
    }

    private static long showLogs(String message) {
        return ShadowLog.getLogsForTag("AdInst").stream().filter(log -> log.msg.startsWith(message)).count();
    }

    /**
     * AdInst has no toString, so the log line names this slot by its identity string.
     */
    private static boolean failReported(AdInst ad) {
        return ShadowLog.getLogsForTag("MuseSdk").stream().anyMatch(log -> log.msg.equals("adError adInst: " + ad));
    }

    /**
     * Runs the tasks already due without moving the clock, so ticks posted with postDelayed need
     * idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
