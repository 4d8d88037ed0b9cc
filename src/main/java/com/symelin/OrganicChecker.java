/*
 * Reads the Play install referrer once and decides whether the install was organic or paid, then
 * keeps that verdict for the whole process. Every public entry point goes through getResultAsync.
 * It returns the cached result if there is one; otherwise one caller wins a compare-and-exchange
 * on FUTURE_REF and starts the referrer connection on a single background thread, and concurrent
 * callers share that same future. The connection callback parses the referrer into lower-cased
 * keys, classifies it with isNotOrganic and picks a source label. It stores a ReferrerResult in
 * cachedResult before completing the future, and reset clears both shared fields so the next call
 * queries again.
 */
package com.symelin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 自然量归因检测工具
 *
 * 使用 AtomicReference 管理请求状态，并发调用共享同一个 Future，结果会被缓存。
 */
public class OrganicChecker {

    private static final String TAG = "OrganicChecker";
    // 调试日志开关
    private static final boolean DEBUG = true;

    /**
     * 渠道识别结果常量
     */
    public static class InstallSource {
        /**
         * Source labels are not limited to these constants: results can also carry a lower-cased
         * utm_medium or utm_source value taken straight from the referrer.
         */
        public static final String ORGANIC = "organic";
        public static final String GOOGLE_ADS = "google";
        public static final String ADJUST = "adjust";
        public static final String APPSFLYER = "appsflyer";
        public static final String IRONSOURCE = "ironsource";
        public static final String FACEBOOK = "facebook";

        /** 异常或超时默认 */
        public static final String OTHER = "other";

        /** 数据异常默认 */
        public static final String UNKNOWN = "unknown";
    }

    /**
     * Through checkOrganicAsync both methods run on the main thread, and the error message passed
     * may be null.
     */
    public interface OrganicCallback {
        void onOrganicCheckCompleted(boolean isOrganic, String source);
        void onOrganicCheckError(String error);
    }

    // 全局缓存与单例控制
    private static volatile ReferrerResult cachedResult;

    // 单线程执行器
    private static final Executor SINGLE_EXECUTOR = Executors.newSingleThreadExecutor(r -> new Thread(r, "organic-referrer"));

    // 使用 AtomicReference 保证 future 的赋值和交换是原子的
    private static final AtomicReference<CompletableFuture<ReferrerResult>> FUTURE_REF = new AtomicReference<>();

    // ==================== 对外 API ====================

    /**
     * 异步检查
     */
    public static void checkOrganicAsync(Context context, OrganicCallback callback) {
        // 注意：这里传入 applicationContext，避免 Activity 泄漏
        getResultAsync(context.getApplicationContext()).whenComplete((result, throwable) -> {
            // whenComplete runs on whichever thread completes the future, or at once on the
            // caller's thread when the result is already cached; a null callback still triggers
            // the lookup and its caching.
            if (callback == null) return;

            // 将结果切换回主线程分发
            new Handler(Looper.getMainLooper()).post(() -> {
                // The shown completion helpers complete the future normally and carry failures
                // inside ReferrerResult, so failures usually arrive through hasError below.
                if (throwable != null) {
                    callback.onOrganicCheckError(throwable.getMessage());
                } else if (result.hasError()) {
                    callback.onOrganicCheckError(result.error);
                } else {
                    callback.onOrganicCheckCompleted(result.isOrganic, result.source);
                }
            });
        });
    }

    /**
     * 同步检查（阻塞式）
     */
    public static boolean isOrganicSync(Context context, long timeoutSeconds) {
        // get below blocks the calling thread for up to timeoutSeconds, so this guard throws
        // IllegalStateException before any work starts when called from the main thread.
        checkThreadSafety();
        try {
            // 使用 ApplicationContext 防止内存泄漏
            ReferrerResult result = getResultAsync(context.getApplicationContext()).get(timeoutSeconds, TimeUnit.SECONDS);
            // An error result gives false even though its isOrganic is true, while a timeout or
            // exception gives true through the catch below.
            return !result.hasError() && result.isOrganic;
        } catch (Exception e) {
            logError("isOrganic failed: " + e.getMessage());
            // 超时或异常兜底：默认为自然量
            return true;
        }
    }

    /**
     * 获取来源渠道
     */
    public static String getInstallSource(Context context) {
        checkThreadSafety();
        try {
            // The wait here is fixed at 3 seconds, whatever the caller's needs.
            ReferrerResult result = getResultAsync(context.getApplicationContext()).get(3, TimeUnit.SECONDS);
            // An error result maps to UNKNOWN, while a timeout or exception maps to OTHER.
            return result.hasError() ? InstallSource.UNKNOWN : result.source;
        } catch (Exception e) {
            logError("getInstallSource failed: " + e.getMessage());
            return InstallSource.OTHER;
        }
    }

    /**
     * 主线程卫士：防止死锁
     */
    private static void checkThreadSafety() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Do not call Sync methods on the Main Thread to avoid deadlock!");
        }
    }

    // ==================== 核心逻辑 ====================

    private static CompletableFuture<ReferrerResult> getResultAsync(Context context) {
        // 1. 快速路径：已有缓存，直接返回
        if (cachedResult != null) {
            // Once any outcome is cached, including an error or the default, no new connection is
            // made until reset.
            return CompletableFuture.completedFuture(cachedResult);
        }

        // 2. 并发竞争：创建新的 Future
        CompletableFuture<ReferrerResult> newFuture = new CompletableFuture<>();

        // 3. 原子替换：如果 FUTURE_REF 中没有值，则设置为 newFuture 并返回 null；
        //    如果有值，直接返回该值 (说明已经或正在有其他线程请求了)
        CompletableFuture<ReferrerResult> activeFuture = FUTURE_REF.compareAndExchange(null, newFuture);

        // 如果返回的不是 null，说明 newFuture 没发挥作用，直接返回已有的 future
        if (activeFuture != null) {
            // The losing caller gets the winner's future, which may already be complete.
            return activeFuture;
        }

        // 4. 我是“胜出者”(Winner)，负责启动连接
        // 将 newFuture 传给 startConnection，这样回调时只操作这个特定的 future
        startConnection(context, newFuture);
        return newFuture;
    }

    private static void startConnection(Context context, CompletableFuture<ReferrerResult> future) {
        // Only the caller that won the exchange reaches here, so one connection is started per
        // reset cycle.
        SINGLE_EXECUTOR.execute(() -> {
            InstallReferrerClient client = null;
            try {
                // If build or startConnection throws, client may still be null; safeEnd tolerates
                // that.
                client = InstallReferrerClient.newBuilder(context).build();
                final InstallReferrerClient finalClient = client;

                client.startConnection(new InstallReferrerStateListener() {
                    @Override
                    public void onInstallReferrerSetupFinished(int responseCode) {
                        handleResponse(responseCode, finalClient, future);
                    }

                    @Override
                    public void onInstallReferrerServiceDisconnected() {
                        logDebug("Service disconnected");
                        // 连接断开时，视为未获取到数据，兜底方案
                        if (!future.isDone()) {
                            completeDefault(future);
                        }
                    }
                });
            } catch (Exception e) {
                safeEnd(client);
                completeError(e.getMessage(), future);
            }
        });
    }

    // 处理回调结果
    private static void handleResponse(int responseCode, InstallReferrerClient client, CompletableFuture<ReferrerResult> future) {
        try {
            // Any other response code is treated as the default: organic, source unknown, no
            // error.
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                ReferrerDetails details = client.getInstallReferrer();
                String referrer = details.getInstallReferrer();
                Map<String, String> paramMap = parseParams(referrer);
                boolean isOrganic;
                String source;

                logDebug(referrer);
                // 判定逻辑
                if (TextUtils.isEmpty(referrer) || !isNotOrganic(referrer, paramMap)) {
                    isOrganic = true;
                    source = paramMap.isEmpty() ? InstallSource.ORGANIC : getOrganicSource(paramMap);
                } else {
                    isOrganic = false;
                    source = getPaidSource(referrer, paramMap);
                }
                completeSuccess(isOrganic, source, future);
            } else {
                completeDefault(future);
            }
        } catch (RemoteException e) {
            completeError(e.getMessage(), future);
        } catch (Exception e) {
            completeError(e.getMessage(), future);
        } finally {
            // The connection is ended on every path, only after the details have been read.
            safeEnd(client);
        }
    }

    /**
     * cachedResult is written before complete so that code woken by the future, calling in again,
     * takes the fast path.
     */
    private static void completeSuccess(boolean isOrganic, String source, CompletableFuture<ReferrerResult> future) {
        cachedResult = new ReferrerResult(isOrganic, source);
        future.complete(cachedResult);
    }

    private static void completeDefault(CompletableFuture<ReferrerResult> future) {
        // The default counts as organic with no error, so isOrganicSync returns true and
        // getInstallSource returns "unknown".
        cachedResult = new ReferrerResult(true, InstallSource.UNKNOWN);
        future.complete(cachedResult);
    }

    private static void completeError(String msg, CompletableFuture<ReferrerResult> future) {
        cachedResult = new ReferrerResult(msg);
        future.complete(cachedResult);
    }

    private static void safeEnd(InstallReferrerClient client) {
        // endConnection is only attempted on a client that reports it is ready.
        if (client != null && client.isReady()) {
            try {
                client.endConnection();
            } catch (Exception ignored) {
                // 防止关闭连接时抛出异常
            }
        }
    }

    // ==================== 参数解析与判定 ====================

    private static Map<String, String> parseParams(String referrer) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(referrer)) return map;

        try {
            // 使用 UTF-8 解码
            String encoded = URLDecoder.decode(referrer, "UTF-8");
            String[] pairs = encoded.split("&");

            for (String pair : pairs) {
                int idx = pair.indexOf('=');
                // Pairs without "=" or with an empty key are dropped; keys are lower-cased, values
                // keep their case, and a repeated key keeps its last value.
                if (idx > 0) {
                    String key = pair.substring(0, idx).toLowerCase();
                    String val = pair.substring(idx + 1);
                    map.put(key, val);
                }
            }
        } catch (Exception e) {
            logError("decode fail: " + e.getMessage());
        }
        return map;
    }

    /**
     * The checks run in strict priority. Example: "utm_source=google-play&utm_campaign=spring" has
     * no hard markers, no organic medium and no facebook source, but has both campaign and source,
     * so it counts as paid.
     */
    private static boolean isNotOrganic(String referrer, Map<String, String> params) {
        if (TextUtils.isEmpty(referrer)) return false;

        // These are plain substring tests on the raw, undecoded referrer, so a marker anywhere
        // counts, including inside a value such as "utm_campaign=adjusted".
        String lowerRef = referrer.toLowerCase();

        // 优先级 1：硬性买量/MMP 特征 (直接判定为投放)
        // GCLID(Google), Adjust, Facebook Click, AppLovin
        if (lowerRef.contains("gclid") || lowerRef.contains("adjust") ||
                lowerRef.contains("fbclid") || lowerRef.contains("applovin")) {
            return true;
        }

        // 优先级 2：明确的自然量 UTM 特征 (直接判定为自然量)
        if ("organic".equalsIgnoreCase(params.get("utm_medium"))) {
            // An organic medium wins over every later rule but not over the hard markers above.
            return false;
        }

        // 优先级 3：来源是 facebook 或 (not set)，一律判定为买量
        String utmSource = params.get("utm_source");
        if (!TextUtils.isEmpty(utmSource)) {
            String source = utmSource.toLowerCase();
            // These are substring matches on the decoded, lower-cased value, so "facebook_ads"
            // also counts as paid.
            if (source.contains("facebook") || source.contains("(not set)") || source.contains( "(not%20set)")) {
                return true;
            }
        }

        // 优先级 4：泛广告特征
        // 同时带了 Campaign 和 Source，判定为买量
        return !TextUtils.isEmpty(params.get("utm_campaign")) && (!TextUtils.isEmpty(utmSource));
    }

    /**
     * Called only for organic results whose parsed map is not empty; utm_source is preferred over
     * utm_medium.
     */
    private static String getOrganicSource(Map<String, String> params) {
        String source = params.get("utm_source");
        if (!TextUtils.isEmpty(source)) return source.toLowerCase();

        String medium = params.get("utm_medium");
        if (!TextUtils.isEmpty(medium)) return medium.toLowerCase();

        return InstallSource.ORGANIC; // 默认为 organic
    }

    /**
     * Reached only when isNotOrganic returned true. The gclid test here looks at parsed keys,
     * while the earlier check used a substring, so "fbclid=abc" falls through to medium and source
     * and ends as "unknown".
     */
    private static String getPaidSource(String referrer, Map<String, String> params) {
        // 优先级 1：硬编码特征
        // google 一般天然带 click id
        if (params.containsKey("gclid")) return InstallSource.GOOGLE_ADS;
        // This repeats the raw substring test from isNotOrganic, so any "adjust" text labels the
        // source adjust unless a gclid key was found first.
        if (referrer.toLowerCase().contains("adjust")) return InstallSource.ADJUST;

        // 确定 Medium：如果Medium 不为 organic，则采用 Medium
        String medium = params.get("utm_medium");
        // An organic medium is skipped so that a referrer classed as paid on other grounds is
        // never labelled organic.
        if (!TextUtils.isEmpty(medium) && !medium.equalsIgnoreCase("organic")) {
            return medium.toLowerCase();
        }

        // 其次采用 Source，都解析不出来则返回 unknown
        String source = params.get("utm_source");
        if (!TextUtils.isEmpty(source)) {
            return source.toLowerCase();
        }

        return InstallSource.UNKNOWN;
    }

    // ==================== Reset ====================

    /**
     * 清除缓存和状态
     */
    public static void reset() {
        // Both fields are cleared, so the next call starts a fresh connection.
        cachedResult = null;
        FUTURE_REF.set(null);
    }

    // ==================== Helper ====================

    private static void logDebug(String msg) {
        // DEBUG is fixed to true here, so both helpers always log, including the raw referrer.
        if (DEBUG) Log.d(TAG, msg);
    }

    private static void logError(String msg) {
        if (DEBUG) Log.e(TAG, msg);
    }

    /**
     * Results are immutable once built and shared through cachedResult by every caller.
     */
    private static class ReferrerResult {
        final boolean isOrganic;
        final String source;
        final String error;

        ReferrerResult(boolean isOrganic, String source) {
            this.isOrganic = isOrganic;
            this.source = source;
            this.error = null;
        }

        ReferrerResult(String error) {
            // An error result still reports organic with source UNKNOWN; callers must check
            // hasError to tell it apart from the default.
            this.isOrganic = true;
            this.source = InstallSource.UNKNOWN;
            this.error = error;
        }

        boolean hasError() {
            return error != null;
        }
    }
}
