/*
 * Keeps one ad slot's load and show cycle. load picks an id, onLoad records the result, show and
 * onHide bracket one display, and doTick starts the next load once the slot is idle and its wait
 * is over. Subclasses do the network work in the do* hooks and report back through onLoad, onShow
 * and onHide. A hub reads getFlag and getRevenue to choose a slot. All waits use
 * SystemClock.uptimeMillis, so they do not advance while the device is in deep sleep.
 */
package com.b2x;

import android.os.SystemClock;
import android.util.Log;

/**
 * One ad slot. It loads from its ids in turn, moving to the next id after a failure, shows once
 * per load, and is loaded again by the hub's tick after a failure or a show.
 */
public class AdInst {
    private static final String TAG = "AdInst";
    // Wait before a failed load is tried again, in ms.
    private static final long RELOAD_BY_FAIL_SPACE = 5000L;

    public enum AdType {
        AdTypeInters,
        AdTypeReward,
        AdTypeBanner
    }

    public enum InstType {
        NativeInters,
        Inters,
        Reward,
        Banner
    }

    /**
     * doTick loads only from NONE or FAILED. LOADING lasts until onLoad, and a LOADED slot can be
     * shown while getFlag holds.
     */
    public enum LoadState {
        NONE,
        LOADING,
        LOADED,
        FAILED
    }

    /**
     * onHide calls it at most once per show. It passes the kept show event, or one from genAdEvent
     * when no show event is kept.
     */
    public interface AdResult {
        void onResult(SdkEvent event);
    }

    public AdType adType;
    public InstType instType;
    protected String[] ids;
    public LoadState loadState = LoadState.NONE;
    /**
     * True from a successful onShow until the next load resets it.
     */
    public boolean successShow;
    /**
     * Counts failures in a row: each failed onLoad adds one, and a success sets it back to 0.
     */
    public int errorLoadNumber;
    // Wait after a show before the slot loads again, in ms.
    public long reloadByShowSpace;
    public int showPos;
    protected AdResult result;
    /**
     * Goes up on every failure and picks ids[idIndex % ids.length]. With two ids, a failure on
     * ids[0] makes the next load use ids[1], and a failure there wraps back to ids[0].
     */
    private int idIndex;
    /**
     * True from show until onHide. While it is set, getFlag is false and doTick does not load.
     */
    private boolean showing;
    /**
     * The uptime before which doTick will not load. It starts at 0, so a slot that has never
     * loaded loads on the first tick.
     */
    private long reloadTime;
    /**
     * Event of the last successful load. Nothing here clears it, so getRevenue keeps that value
     * through later shows and loads.
     */
    private SdkEvent loadEvent;
    private SdkEvent showEvent;

    public void init(AdType adType, InstType instType, String[] ids) {
        this.adType = adType;
        this.instType = instType;
        this.ids = ids;
        doInit();
    }

    public void load() {
        // With null or empty ids nothing changes, so the slot stays NONE and every tick calls load
        // again.
        if (ids == null || ids.length == 0) {
            return;
        }
        loadState = LoadState.LOADING;
        // Each load gives the slot one new show, because getFlag needs successShow to be false
        // once the slot is LOADED.
        successShow = false;
        String id = ids[idIndex % ids.length];
        logD("load " + id);
        doLoad(id);
    }

    public void onLoad(boolean success, SdkEvent event) {
        logD("onLoad " + event);
        if (success) {
            loadState = LoadState.LOADED;
            errorLoadNumber = 0;
            loadEvent = event;
        } else {
            loadState = LoadState.FAILED;
            errorLoadNumber++;
            idIndex++;
            // For example, a failure at uptime 10000 ms lets the first tick at or after 15000 ms
            // load again.
            reloadTime = SystemClock.uptimeMillis() + RELOAD_BY_FAIL_SPACE;
        }
    }

    /** Loaded and not shown yet. */
    public boolean getFlag() {
        // showing covers a show in progress. successShow covers a show that has succeeded, until
        // the slot is loaded again.
        return loadState == LoadState.LOADED && !successShow && !showing;
    }

    public double getRevenue() {
        return loadEvent == null ? 0 : loadEvent.revenue;
    }

    /**
     * Does not check getFlag; the AdSdk callers check it first. result is held until onHide.
     */
    public void show(int pos, AdResult result) {
        logD("show pos=" + pos);
        this.showPos = pos;
        this.result = result;
        this.showing = true;
        doShow();
    }

    public SdkEvent onShow(boolean success, SdkEvent event) {
        logD("onShow " + event);
        successShow = success;
        showEvent = event;
        // A failed show ends at once, so result gets the failure event and the slot reloads after
        // its wait.
        if (!success) {
            onHide();
        }
        return event;
    }

    /**
     * Neither this nor hideBySdk changes state by itself; the slot leaves showing only when onHide
     * runs.
     */
    public void hide() {
        doHide();
    }

    public void hideBySdk() {
        doHide();
    }

    /** Ends the show that is on, if any; the slot loads again reloadByShowSpace ms later. */
    public void onHide() {
        // Guards against a second hide of the same show, so result is called at most once.
        if (!showing) {
            return;
        }
        logD("onHide");
        showing = false;
        // NONE, not LOADED: a shown ad is used up, and doTick loads a new one once reloadTime has
        // passed.
        loadState = LoadState.NONE;
        reloadTime = SystemClock.uptimeMillis() + reloadByShowSpace;
        AdResult pending = result;
        // Cleared before the callback runs, so a show started inside the callback keeps its own
        // result.
        result = null;
        if (pending != null) {
            pending.onResult(showEvent != null ? showEvent : genAdEvent());
        }
    }

    public void doTick() {
        if ((loadState == LoadState.NONE || loadState == LoadState.FAILED) && !showing
                && SystemClock.uptimeMillis() >= reloadTime) {
            load();
        }
    }

    public void onAdClick(SdkEvent event) {
        logD("onAdClick " + event);
    }

    public void onAdPaid(SdkEvent event) {
        logD("onAdPaid " + event);
    }

    public void onAdResult(SdkEvent event) {
        logD("onAdResult " + event);
    }

    /**
     * Only the two types are set, so success is false and revenue is 0.
     */
    public SdkEvent genAdEvent() {
        SdkEvent event = new SdkEvent();
        event.adType = adType;
        event.instType = instType;
        return event;
    }

    public void logD(String msg) {
        Log.d(TAG, instType + " " + msg);
    }

    public boolean IsMeta() {
        return false;
    }

    /**
     * These hooks do nothing here; init, load, show and both hide methods call them.
     */
    public void doInit() {
    }

    public void doLoad(String id) {
    }

    public void doShow() {
    }

    public void doHide() {
    }
}
