/*
 * Shows a native ad as a full-screen interstitial overlay. doInit creates a clickable root frame,
 * doLoad inflates the ad layout and asks a MaxNativeAdLoader to fill it, and the listener keeps
 * the filled MaxNativeAdView and its MaxAd. doShow attaches root to the activity's content and
 * builds a title, a close row and the ad view inside it. It then starts a three-second countdown,
 * after which the close button appears. Closing clears root and reports the hide through the base
 * class, and doHide detaches root so the next show attaches it again. Button sizes come from
 * MaxAdSdk's layoutSize and differ by ad network.
 */
package com.b2x.max;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.b2x.LayoutSize;
import com.b2x.MuseSdk;
import com.b2x.R;

import java.util.Locale;

public class NativeIntersAd extends MaxAdInst {

  private static final String TAG = "MuseSdk";
  private MaxNativeAdView mNativeAdView;
  private Activity activity;
  private String[] styleList;
  private Runnable countdownRunnable;
  private Handler handler = new Handler();
  private FrameLayout root;
  private MaxAd nativeAd;
  private View adView;
  private TextView clickBtnText;
  private Button closeLeft;
  private Button closeRight;

  @Override
  public void doInit() {
    Log.e(TAG, "doInit: ");
    super.doInit();
    activity = MuseSdk.Inst().getActivity();
    // Root is clickable and focusable so that taps on the dimmed backdrop are consumed by the
    // overlay instead of reaching the views underneath.
    root = new FrameLayout(activity);
    root.setClickable(true);
    root.setFocusable(true);
  }

  @Override
  public boolean IsMeta() {
    String network = nativeAd.getNetworkName().toLowerCase();
    return network.contains("facebook") || network.contains("meta");
  }

  /**
   * A null-tolerant check of the network name for "admob" or "google". Before any load it returns
   * false, so showNativeAdWithTimer falls back to the non-Google sizes.
   */
  public boolean IsGoogle() {
    String network = nativeAd != null && nativeAd.getNetworkName() != null ? nativeAd.getNetworkName().toLowerCase(Locale.ROOT) : null;
    return nativeAd != null && network != null && (network.contains("admob") || network.contains("google"));
  }

  @Override
  public void doLoad(String adUnitId) {
    super.doLoad(adUnitId);

    MaxNativeAdLoader loader = new MaxNativeAdLoader(adUnitId);
    loader.setRevenueListener(new MaxAdRevenueListener() {
      @Override
      public void onAdRevenuePaid(MaxAd maxAd) {
        onAdRevenue(maxAd);
      }
    });
    loader.setNativeAdListener(new NativeAdListener());
    loader.setCustomData(MuseSdk.Inst().adjustAdid);
    loader.loadAd(createNativeAdView());
    Log.d(TAG, "Native Adjust Id " + MuseSdk.Inst().adjustAdid);
  }

  @Override
  public void doShow() {
    super.doShow();
    if (countdownRunnable != null) {
      handler.removeCallbacks(countdownRunnable);
    }
    showNativeAdWithTimer();
    super.onShow(true, genAdEvent());
  }

  private MaxNativeAdView createNativeAdView() {
    // The binder maps the layout's view ids to the title, body, icon, media and call-to-action
    // fields that the loader fills.
    InitView();
    return new MaxNativeAdView(
        new MaxNativeAdViewBinder.Builder(adView)
            .setTitleTextViewId(R.id.ad_inters_title)
            .setBodyTextViewId(R.id.ad_inters_desc)
            .setIconImageViewId(R.id.ad_inters_icon_img)
            .setMediaContentViewGroupId(R.id.ad_media_content)
            .setCallToActionButtonId(R.id.ad_inters_click_btn)
            .build(),
        activity
    );
  }

  private void InitView() {
    // The layout is inflated without a parent, so its layout params are set by hand. At density
    // 2.75, 416 dp comes to 1144 px.
    adView = LayoutInflater.from(activity).inflate(R.layout.b2x_native_inter_half_style, null);
    adView.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        dp2px(activity, 416)
    ));
  }

  private class NativeAdListener extends MaxNativeAdListener {
    @Override
    public void onNativeAdLoaded(MaxNativeAdView mxNativeAdView, MaxAd maxAd) {
      // Both are stored before onLoad runs, so a show triggered from there finds the view and the
      // ad.
      mNativeAdView = mxNativeAdView;
      nativeAd = maxAd;
      onLoad(true, genMaxEvent(maxAd));
    }

    @Override
    public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
      onLoad(false, genErrorEvent(maxError.getMessage()));
    }

    @Override
    public void onNativeAdClicked(MaxAd maxAd) {
      onAdClick(genMaxEvent(maxAd));
    }
  }

  /**
   * Rounds to the nearest pixel. For example, 26 dp at density 2.625 is 68.25, plus 0.5 gives
   * 68.75, which truncates to 68 px.
   */
  private int dp2px(Context context, float dpValue) {
    float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Returns the top inset in pixels that content must clear to avoid the status bar or a display
   * cutout. The larger of the two wins, so a 63 px status bar and an 80 px cutout give 80. On API
   * 30 and above it reads WindowMetrics. Below that it uses the decor view's root insets, which
   * are null before the view is attached and then give 0, and cutouts are checked only from API
   * 28.
   */
  public static int getSafeInsetTop(Activity activity) {
    if (activity == null) {
      return 0;
    }
    int insetTop = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      final WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
      final WindowInsets windowInsets = metrics.getWindowInsets();
      Insets insets = windowInsets.getInsets(WindowInsets.Type.statusBars());
      insetTop = insets.top;
      final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
      if (displayCutout != null) {
        insetTop = Math.max(insetTop, displayCutout.getSafeInsetTop());
      }
    } else {
      final View decorView = activity.getWindow().getDecorView();
      final WindowInsets windowInsets = decorView.getRootWindowInsets();
      if (windowInsets != null) {
        insetTop = windowInsets.getSystemWindowInsetTop();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          final DisplayCutout displayCutout = windowInsets.getDisplayCutout();
          if (displayCutout != null) {
            insetTop = Math.max(insetTop, displayCutout.getSafeInsetTop());
          }
        }
      }
    }
    return insetTop;
  }


  public void showNativeAdWithTimer() {
    // 判断是否是谷歌广告
    float closeSize = MaxAdSdk.Inst().layoutSize.closeSize;
    float mergin = MaxAdSdk.Inst().layoutSize.bottomMargin;
    float half = Math.max(closeSize, 26);   // 半页广告，关闭按钮的最小大小.
    // 时间提示文字的底部边距.
    float textMerginHalf = Math.max(mergin, 5);
    // 关闭按钮，老插屏按钮大小.
    float oldSize = closeSize;
    float oldMergin = mergin;
    // Non-Google ads use the _0 sizes and a 22 dp minimum instead of 26. For example, closeSize_0
    // of 18 and bottomMargin_0 of 3 give half 22 and textMerginHalf 5, so the close row is 27 dp
    // tall, while the button itself stays 18 dp with a 3 dp margin.
    if (!IsGoogle()) {
      closeSize = MaxAdSdk.Inst().layoutSize.closeSize_0;
      mergin = MaxAdSdk.Inst().layoutSize.bottomMargin_0;
      oldSize = MaxAdSdk.Inst().layoutSize.closeSize_0;
      oldMergin = MaxAdSdk.Inst().layoutSize.bottomMargin_0;
      half = Math.max(closeSize, 22);
      textMerginHalf = Math.max(mergin, 5);
    }
    FrameLayout.LayoutParams rootLayoutParam = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    );
    // Root is attached only when it has no parent, so repeated shows reuse it. removeAllViews then
    // clears the previous show's children.
    if (root.getParent() == null) {
      activity.addContentView(root, rootLayoutParam);
    }
    root.setBackgroundColor(Color.parseColor("#CD000000"));
    root.removeAllViews();

    // 创建一个垂直线性布局，用于容纳关闭按钮布局和原生广告
    LinearLayout contentLayout = new LinearLayout(activity);
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams contentLayoutParam = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    );
    contentLayout.setLayoutParams(contentLayoutParam);
    root.addView(contentLayout);

    // 创建标题布局
    LinearLayout titleLayout = new LinearLayout(activity);
    titleLayout.setOrientation(LinearLayout.VERTICAL);
    titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    titleLayout.setBackgroundColor(Color.TRANSPARENT);
    FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    );
    // Places the title just below the status bar or cutout, plus 5 dp.
    int topMargin = getSafeInsetTop(activity) + dp2px(activity, 5);
    titleLayoutParams.gravity = Gravity.TOP;
    titleLayoutParams.topMargin = topMargin;
    root.addView(titleLayout, titleLayoutParams);

    ImageView cupImage = new ImageView(activity);
    cupImage.setImageResource(R.drawable.ad_break_cup);
    cupImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
        dp2px(activity, 80),
        dp2px(activity, 60)
    );
    imageLayoutParams.bottomMargin = dp2px(activity, 6);
    titleLayout.addView(cupImage, imageLayoutParams);

    TextView titleText = new TextView(activity);
    titleText.setText("Ad Break");
    titleText.setTextColor(Color.WHITE);
    titleText.setTextSize(18);
    titleText.setGravity(Gravity.CENTER);
    
    titleLayout.addView(titleText);

    // 创建一个用于放置时间提示和关闭按钮的布局
    RelativeLayout mCloseLayout = new RelativeLayout(activity);
    // The row height is the clamped close size plus the text margin, so the button and the timer
    // both fit along the row's bottom edge.
    mCloseLayout.setLayoutParams(new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        dp2px(activity, half + textMerginHalf)
    ));
    contentLayout.addView(mCloseLayout);

    // 创建用于关闭原生广告的按钮
    ImageView mCloseBtn = new ImageView(activity);
    mCloseBtn.setImageResource(R.drawable.b2x_inters_btn_close);
    mCloseBtn.setBackgroundColor(Color.TRANSPARENT);
    mCloseBtn.setVisibility(View.GONE);
    // The button uses the unclamped size, so it can be smaller than the row that holds it.
    float closeButtonSizeInDp = oldSize;
    RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(
        dp2px(activity, closeButtonSizeInDp),
        dp2px(activity, closeButtonSizeInDp)
    );
    closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_START);
    closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    closeBtnParams.setMargins(dp2px(activity, 10), 0, 0, dp2px(activity, oldMergin));
    mCloseBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    mCloseBtn.setAdjustViewBounds(true);
    mCloseLayout.addView(mCloseBtn, closeBtnParams);
    // 创建用于显示时间提示的文本视图
    float timerTextSize = Math.max(closeSize, 25);
    TextView mTimerTextView = new TextView(activity);
    mTimerTextView.setTextColor(Color.BLACK);
    mTimerTextView.setTextSize(timerTextSize * 0.7f);
    mTimerTextView.setGravity(Gravity.CENTER);
    mTimerTextView.setBackgroundResource(R.drawable.b2x_back_time);
    RelativeLayout.LayoutParams timerTextParams = new RelativeLayout.LayoutParams(
        dp2px(activity, timerTextSize * 1.2f),
        dp2px(activity, timerTextSize)
    );
    timerTextParams.addRule(RelativeLayout.ALIGN_PARENT_END);
    timerTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    timerTextParams.setMargins(0, 0, dp2px(activity, 5), dp2px(activity, textMerginHalf));
    mCloseLayout.addView(mTimerTextView, timerTextParams);

    LinearLayout.LayoutParams nalAdParam = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    );
    // The filled ad view sits below the close row, so the close button ends up above the ad's
    // start corner.
    contentLayout.addView(mNativeAdView, nalAdParam);
    mNativeAdView.setPadding(0, 0, 0, 0);

    adView.setLayoutParams(new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        dp2px(activity, 416)
    ));
    // Ticks every second for three seconds, and integer division shows 2999 ms as "2s". When it
    // finishes, the badge hides and the close button appears, so the ad cannot be dismissed during
    // those three seconds.
    CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        mTimerTextView.setText((millisUntilFinished / 1000) + "s");
      }

      @Override
      public void onFinish() {
        mTimerTextView.setVisibility(View.GONE);
        mCloseBtn.setVisibility(View.VISIBLE);
      }
    };
    countDownTimer.start();

    // Clears the overlay's contents and then reports the hide. Root itself stays attached until
    // doHide removes it.
    mCloseBtn.setOnClickListener(view -> {
      root.removeAllViews();
      HideView(view);
    });
  }

  public void HideView(View v) {
    // Passes the close to the base class through hideBySdk.
    hideBySdk();
    if (handler != null) {
      handler.removeCallbacks(countdownRunnable);
    }
  }

  @Override
  public void doHide() {
    super.doHide();
    onHide();
    // Detaches root from whatever parent holds it, so the backdrop disappears and the next show
    // attaches it again.
    if (root != null && root.getParent() != null) {
      ((ViewGroup) root.getParent()).removeView(root);
    }
  }

  private void ResizeView() {
  }

  private void ResizeView_0() {
    LayoutSize layoutSize = MaxAdSdk.Inst().layoutSize;
    if (layoutSize != null) {
      float closeSize = layoutSize.closeSize_0;
      float closeMargin = layoutSize.bottomMargin_0;
    }
  }

  public void showDelayTime() {
  }

  public class CloseStyle {
    int adSize;
    int delayTime;
    int position;
    int size;

    CloseStyle() {
    }

    @Override
    public String toString() {
      return "CloseStyle{delayTime=" + delayTime + ", size=" + size + ", position=" + position + ", adSize="
          + adSize + "}";
    }
  }

}
