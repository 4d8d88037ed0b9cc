/*
 * Manages the single AppLovin MAX ad setup for the app. init stores the context and activity and
 * splits metadata strings into per-format lists of ad unit ids. initAd later turns those lists
 * into slot objects, registers them in the base class's allAdList and intersTypeList, and then
 * runs super.initAd. SdkInitialize triggers initAd on the UI thread once the SDK reports ready, so
 * init has to run first; otherwise every list is still null and no slot is created. The class also
 * keeps a per-day native impression counter and the close-button sizes that NativeIntersAd reads.
 */
package com.b2x.max;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.b2x.AdInst;
import com.b2x.AdSdk;
import com.b2x.LayoutSize;
import com.b2x.MetaData;
import com.b2x.MuseSdk;
import com.b2x.utils.StoreUtils;

import java.util.Calendar;
import java.util.Date;

public class MaxAdSdk extends AdSdk {

  private static final String TAG = "MuseSdk-Max";
  private static final MaxAdSdk inst = new MaxAdSdk();
  private String[] bannerIdList;
  private String[] intersIdList;
  /**
   * Null until init runs, and UpdateDataSize skips its update while it is null. NativeIntersAd
   * reads the close sizes and margins from it each time it shows.
   */
  public LayoutSize layoutSize;
  private String[] nativeIdList;
  private String[] nativeMtgIdList;
  private String[] openIdList;
  private String[] rewardedIdList;

  public void SetStoreValue(int value) {
    StoreUtils.putInt(context, "DIRTY_SHOW", value);
  }

  public static MaxAdSdk Inst() {
    return inst;
  }

  /**
   * Each key is optional and holds ids joined by semicolons, so "id1;id2" becomes {"id1","id2"}. A
   * missing or empty value leaves the matching list untouched, so it stays null on the first
   * parse. String.split drops trailing empty pieces, so "id1;" yields one id.
   */
  public void parseParams(MetaData metaData) {
    boolean hasNative = metaData.contains("native");
    String strNative = hasNative ? metaData.getString("native") : "";
    if (strNative.length() > 0) {
      nativeIdList = strNative.split(";");
    }
    boolean hasNativeMTG = metaData.contains("nativemtg");
    String strNativeMtg = hasNativeMTG ? metaData.getString("nativemtg") : "";
    if (strNativeMtg.length() > 0) {
      nativeMtgIdList = strNativeMtg.split(";");
    }

    boolean hasIntersAdId = metaData.contains("interstitial");
    String strInters = hasIntersAdId ? metaData.getString("interstitial") : "";
    if (strInters.length() > 0) {
      intersIdList = strInters.split(";");
    }

    boolean hasVideoAdId = metaData.contains("rewarded");
    String strVideo = hasVideoAdId ? metaData.getString("rewarded") : "";
    if (strVideo.length() > 0) {
      rewardedIdList = strVideo.split(";");
    }

    boolean hasBanner = metaData.contains("banner");
    String strBanner = hasBanner ? metaData.getString("banner") : "";
    if (strBanner.length() > 0) {
      bannerIdList = strBanner.split(";");
    }

    boolean hasOpenId = metaData.contains("open");
    String strOpen = hasOpenId ? metaData.getString("open") : "";
    if (strOpen.length() > 0) {
      openIdList = strOpen.split(";");
    }
  }

  @Override
  public boolean getIntersFlag() {
    for (AdInst ad : intersTypeList) {
      if (ad.getFlag())
        if (nativeIntersAd != null)
          return true;
    }
    return false;
  }

  @Override
  public boolean getIntersFlag(String adkey) {
    for (AdInst ad : intersTypeList) {
      if (ad.getFlag())
        if (nativeIntersAd != null)
          return true;
    }
    return false;
  }

  public void init(Activity activity, Context context) {
    this.context = context;
    this.activity = activity;
    layoutSize = new LayoutSize(context);
    MetaData metaData = MuseSdk.Inst().getMetaDatas();
    parseParams(metaData);
  }

  /**
   * Passes on the close sizes and margins that showNativeAdWithTimer reads: one pair for ads whose
   * network is Google and one pair for all others. Before init it does nothing.
   */
  public void UpdateDataSize(float close, float closeMargin, float close_0, float closeMargin_0) {
    if (layoutSize != null) {
      layoutSize.UpdateData(close, closeMargin, close_0, closeMargin_0);
    }
  }

  private int countLoginDay() {
    long lastDate = StoreUtils.getLong(context, "LAST_LOGIN_DATE", 0L);
    int loginDay = StoreUtils.getInt(context, "LOGIN_DAY", 0);
    if (!isSameDate(lastDate, System.currentTimeMillis())) {
      loginDay++;
      StoreUtils.putInt(context, "LOGIN_DAY", loginDay);
    }
    StoreUtils.putlong(context, "LAST_LOGIN_DATE", System.currentTimeMillis());
    return loginDay;
  }

  // 每日原生广告展示次数.
  public int DayNativeNum() {
    // The key carries the year and the day of the year, so each day starts a fresh count at 0,
    // e.g. "DAY_NATIVE_NUM_2026_45".
    Calendar c = Calendar.getInstance();
    String today = c.get(Calendar.YEAR) + "_" + c.get(Calendar.DAY_OF_YEAR);
    return StoreUtils.getInt(context, "DAY_NATIVE_NUM_" + today, 0);
  }

  /**
   * Uses the same year_dayOfYear key as DayNativeNum, so a read later on the same day returns one
   * more than before.
   */
  public void DayNativeNumAdd() {
    Calendar c = Calendar.getInstance();
    String today = c.get(Calendar.YEAR) + "_" + c.get(Calendar.DAY_OF_YEAR);
    int num = StoreUtils.getInt(context, "DAY_NATIVE_NUM_" + today, 0);
    num++;
    StoreUtils.putInt(context, "DAY_NATIVE_NUM_" + today, num);
  }

  private boolean isSameDate(long lastDay, long today) {
    Calendar c = Calendar.getInstance();
    Calendar t = Calendar.getInstance();
    c.setTime(new Date(lastDay));
    t.setTime(new Date(today));
    boolean isSameYear = c.get(Calendar.YEAR) == t.get(Calendar.YEAR);
    boolean isSameDay = c.get(Calendar.DAY_OF_YEAR) == t.get(Calendar.DAY_OF_YEAR);
    Log.d(TAG, "lastDay: " + c.get(Calendar.DAY_OF_YEAR) + " today: " + t.get(Calendar.DAY_OF_YEAR) + " sameDay?: " + (isSameYear && isSameDay));
    return isSameYear && isSameDay;
  }

  /**
   * Hides every registered slot, which removes a native overlay from the screen while the activity
   * is paused.
   */
  public void onPause() {
    Log.d(TAG, "MaxSdk On Pause......");
    for (AdInst ad : allAdList) {
      ad.doHide();
    }
  }

  /**
   * Hands slot creation to the UI thread through MuseSdk. Afterwards every slot gets the same
   * failure listener, which only logs the slot.
   */
  class SdkInitialize implements AppLovinSdk.SdkInitializationListener {
    @Override
    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
      Log.d(TAG, "MaxSdkInit:success ");
      MuseSdk.Inst().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          initAd();
          MaxAdInst.MaxAdFailListener adFailListener = new MaxAdInst.MaxAdFailListener() {
            @Override
            public void adError(AdInst ad) {
              Log.d(TAG, "adInst: " + ad);
            }
          };
          for (AdInst ad: allAdList) {
            ((MaxAdInst)ad).setAdFailListener(adFailListener);
          }
        }
      });
    }
  }

  @Override
  public void initAd() {
    initAd(false);
  }

  /**
   * Uses the MTG list only when asked for and non-empty, and otherwise the plain native list. Each
   * native id becomes its own NativeIntersAd with a one-element id array, and nativeIntersAd is
   * left pointing at the last one. The interstitial, rewarded and banner lists each become one
   * slot holding all of their ids. With two native ids and one interstitial id, allAdList gets
   * three slots, and the natives come before the interstitial in intersTypeList.
   */
  public void initAd(boolean isNativeMTG) {
    String[] list = (isNativeMTG && nativeMtgIdList != null && nativeMtgIdList.length > 0) ? nativeMtgIdList : nativeIdList;
    if (list != null && list.length > 0) {
      for (String nativeAdId : list) {
        nativeIntersAd = new NativeIntersAd();
        nativeIntersAd.init(AdInst.AdType.AdTypeInters, AdInst.InstType.NativeInters, new String[] { nativeAdId });
        allAdList.add(nativeIntersAd);
        intersTypeList.add(nativeIntersAd);
      }
    }
    if (intersIdList != null && intersIdList.length > 0) {
      InterstitialAd intersAd = new InterstitialAd();
      intersAd.init(AdInst.AdType.AdTypeInters, AdInst.InstType.Inters, intersIdList);
      allAdList.add(intersAd);
      intersTypeList.add(intersAd);
    }
    if (rewardedIdList != null && rewardedIdList.length > 0) {
      rewardAd = new RewardAd();
      rewardAd.init(AdInst.AdType.AdTypeReward, AdInst.InstType.Reward, rewardedIdList);
      allAdList.add(rewardAd);
    }
    if (bannerIdList != null && bannerIdList.length > 0) {
      bannerAd = new BannerAd();
      bannerAd.init(AdInst.AdType.AdTypeBanner, AdInst.InstType.Banner, bannerIdList);
      allAdList.add(bannerAd);
    }
    // All slots are registered before the base initAd loads them.
    super.initAd();
  }
}
