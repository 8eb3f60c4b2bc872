/*
 * Static helpers for the ad mediation code, built around three global slots. adConfig feeds the
 * getters and the two SDK initializers. AdShowCountCache preferences hold per-format show counts,
 * which selectModelWithinLimit checks against each config's total. reporter lets the report
 * methods turn fill, view, click and query events into one GET request. Until adConfig is
 * assigned, the getters return empty defaults. Until setReporter is called, every report is
 * dropped. The device id, manufacturer and app version are computed on first use and cached in
 * static fields or preferences.
 */
package com.lorvevia.union.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.lorvevia.union.ad.model.AdSdkConfigModel;
import com.lorvevia.union.ad.sdk.LorveviaAdConfig;
import com.lorvevia.union.ad.sdk.LorveviaPrivacyConfig;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AdSdkUtils {

    /**
     * Throws a NullPointerException with no message for null and otherwise returns the same
     * reference, so it can wrap an expression inline.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }

    /**
     * Global config read by every getter below. While it is null they fall back to "" for the app
     * name, false for debug, and null for the ids and the privacy config.
     */
    public static LorveviaAdConfig adConfig;

    public static String getAppName() {
        if (adConfig != null) {
            return adConfig.getAppName();
        }
        return "";
    }

    public static boolean isDebug() {
        if (adConfig != null) {
            return adConfig.isDebug();
        }
        return false;
    }

    public static String getGdtAppId() {
        if (adConfig != null) {
            return adConfig.getGdtAppId();
        }
        return null;
    }

    public static String getKuaishouAppId() {
        if (adConfig != null) {
            return adConfig.getKuaishouAppId();
        }
        return null;
    }

    public static String getBaiduAppId() {
        if (adConfig != null) {
            return adConfig.getBaiduAppId();
        }
        return null;
    }

    public static String getOppoAppId() {
        if (adConfig != null) {
            return adConfig.getOppoAppId();
        }
        return null;
    }

    public static String getVivoAppId() {
        if (adConfig != null) {
            return adConfig.getVivoAppId();
        }
        return null;
    }

    public static LorveviaPrivacyConfig getPrivacyConfig() {
        if (adConfig != null) {
            return adConfig.getConfig();
        }
        return null;
    }

    /**
     * Flags for the two initializers, read once before and once inside the lock. They are volatile
     * so the unlocked first read in one thread sees a write made by another. The init methods do
     * not set them; setOppoInitialized and setVivoInitialized do.
     */
    public static volatile boolean oppoInitialized = false;
    public static volatile boolean vivoInitialized = false;

    /**
     * Builds InitParams carrying only the debug flag and hands off to MobAdManager with an
     * OppoInitListener. It locks on BaiduAdInitializer.class, the same object initVivoSdk takes,
     * so the two init paths run one at a time.
     */
    public static void initOppoSdk(Application application, String appId) {
        try {
            if (!oppoInitialized) {
                synchronized (BaiduAdInitializer.class) {
                    if (!oppoInitialized) {
                        InitParams initParams = new InitParams.Builder().setDebug(AdSdkUtils.isDebug()).build();
                        MobAdManager.getInstance().init(application, appId, initParams, new OppoInitListener());
                    }
                }
            }
        } catch (Exception | Error e) {
            // Error is caught as well as Exception, so a linkage error from an absent SDK class
            // ends in this log line instead of propagating to the caller.
            AdLog.log("oppo is not implemented");
        }
    }
    /**
     * Returns the value just assigned, so a call can also be used as an expression.
     */
    public static boolean setOppoInitialized(boolean value) {
        return oppoInitialized = value;
    }

    public static boolean setVivoInitialized(boolean value) {
        return vivoInitialized = value;
    }

    public static void initVivoSdk(Application application, String appId) {
        try {
            if (!vivoInitialized) {
                synchronized (BaiduAdInitializer.class) {
                    if (!vivoInitialized) {
                        // The privacy config is read once and handed to the PrivacyController that
                        // VivoAdManager consults; a null config is passed through as it is.
                        final LorveviaPrivacyConfig privacyConfig = AdSdkUtils.getPrivacyConfig();
                        VAdConfig vAdConfig = new VAdConfig.Builder().setMediaId(appId).setDebug(AdSdkUtils.isDebug())
                                .setCustomController(new PrivacyController(privacyConfig))
                                .build();
                        VivoAdManager.getInstance().init(application, vAdConfig, new VivoInitListener());
                    }
                }
            }
        } catch (Exception | Error e) {
            AdLog.log("vivo is not implemented");
        }
    }

    public static Application application = null;

    /**
     * Caches for getDeviceManufacturer and getAppVersion. An empty string counts as not cached, so
     * an empty result is looked up again on the next call.
     */
    public static String manufacturer = null, appVersion = null;

    public static String getDeviceManufacturer() {
        if (!TextUtils.isEmpty(manufacturer)) {
            return manufacturer;
        }
        manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) {
            manufacturer = "";
        }
        return manufacturer;
    }

    /**
     * Key shared by the show-count maps and selectModelWithinLimit. For example, type 1, sdk id
     * "a" and ads id "b" give "1::a::b", and a null part prints as "null".
     */
    public static String buildModelKey(AdSdkConfigModel model) {
        return String.format("%s::%s::%s", model.getSdk_type(), model.getSdk_id(), model.getAds_id());
    }

    public static String getAppVersion(Context context) {
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        try {
            // Looks up the package's own versionName. Any failure, such as a missing package,
            // leaves appVersion untouched, and the empty-string default below applies.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            appVersion = pi.versionName;
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = "";
        }
        return appVersion;
    }

    /**
     * Returns 0 for null, empty or non-numeric input, because Double.parseDouble throws for each
     * of them.
     */
    public static double parseDoubleSafe(String val) {
        try {
            return Double.parseDouble(val);
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast truncates. For example, 10dp
     * at density 2.75 gives 27.5 + 0.5 = 28px.
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Appends b's digits to a and parses the result. For a = "12", b = 5 it gives 125, and for b =
     * -5 it gives -125, with the sign moved to the front. If a is null or non-numeric, or the
     * result overflows int, the parse throws and b is returned unchanged.
     */
    public static int concatToInt(String a, int b) {
        try {
            if (b < 0) {
                return -Integer.parseInt(a + Math.abs(b));
            }
            return Integer.parseInt(a + b);
        } catch (Exception e) {
            return b;
        }
    }

    public static String getOwnDeviceId(Context context) {
        // Reads the id kept in AdShowCountCache preferences, so it is built only when none is
        // stored yet.
        String deviceId = AdShowCountCache.getInstance(context).prefs.getString("key_own_device_id", "");

        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // One fixed ANDROID_ID value is treated like a missing one and replaced by a random
            // UUID. That random id stays stable only because the result is saved below.
            if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
                androidId = UUID.randomUUID().toString();
            }

            // BRAND, PRODUCT, DEVICE and MODEL are appended in this order when non-empty, so two
            // devices with the same ANDROID_ID but different hardware get different ids.
            StringBuffer sb = new StringBuffer(androidId);

            String customs = Build.BRAND;

            if (!TextUtils.isEmpty(customs)) {
                sb.append(customs);
            }

            customs = Build.PRODUCT;

            if (!TextUtils.isEmpty(customs)) {
                sb.append(customs);
            }

            customs = Build.DEVICE;

            if (!TextUtils.isEmpty(customs)) {
                sb.append(customs);
            }

            customs = Build.MODEL;

            if (!TextUtils.isEmpty(customs)) {
                sb.append(customs);
            }

            // The int hash of the combined string becomes the high half and the hash of androidId
            // alone the low half. Each half is a 32-bit hash sign-extended to 64 bits, so the
            // result only has the shape of a UUID.
            deviceId = new UUID(sb.toString().hashCode(), androidId.hashCode()).toString();
            // Saved with apply(), which writes asynchronously; later calls read this value back
            // instead of rebuilding it.
            AdShowCountCache.getInstance(context).prefs.edit().putString("key_own_device_id", deviceId).apply();
        }

        return deviceId;
    }

    /**
     * Adds one to this model's count in the interstitial map and saves the whole map as JSON under
     * its preference key. A negative total means unlimited, so nothing is counted; a total of zero
     * or more is counted. The first show stores 1, and a serialization failure is swallowed
     * without saving.
     */
    public static void incrementInterstitialShowCount(Context context, AdSdkConfigModel model) {
        if (null == model) return;
        if (model.getTotal() < 0) return;

        AdShowCountCache cache = AdShowCountCache.getInstance(context);
        Map<String, Integer> cacheData = cache.getInterstitialAdShowCounts();

        String key = buildModelKey(model);
        Integer count = cacheData.get(key);
        if (null == count) count = 0;
        // The map returned by getInterstitialAdShowCounts is edited and then serialized as a
        // whole, so the new count must go into it before the save below.
        cacheData.put(key, ++count);

        AdShowCountCache store = AdShowCountCache.getInstance(context);
        try {
            store.prefs.edit().putString("key_interstital_ad_show_count", store.gson.toJson(cacheData)).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as incrementInterstitialShowCount, but for the native express map and its own
     * preference key.
     */
    public static void incrementNativeExpressShowCount(Context context, AdSdkConfigModel model) {
        if (null == model) return;
        if (model.getTotal() < 0) return;

        AdShowCountCache cache = AdShowCountCache.getInstance(context);
        Map<String, Integer> cacheData = cache.getNativeExpressAdShowCounts();

        String key = buildModelKey(model);
        Integer count = cacheData.get(key);
        if (null == count) count = 0;
        cacheData.put(key, ++count);

        AdShowCountCache store = AdShowCountCache.getInstance(context);
        try {
            store.prefs.edit().putString("key_native_express_ad_show_count", store.gson.toJson(cacheData)).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as incrementInterstitialShowCount, but for the native unified map and its own
     * preference key.
     */
    public static void incrementNativeUnifiedShowCount(Context context, AdSdkConfigModel model) {
        if (null == model) return;
        if (model.getTotal() < 0) return;

        AdShowCountCache cache = AdShowCountCache.getInstance(context);
        Map<String, Integer> cacheData = cache.getNativeUnifiedAdShowCounts();

        String key = buildModelKey(model);
        Integer count = cacheData.get(key);
        if (null == count) count = 0;
        cacheData.put(key, ++count);

        AdShowCountCache store = AdShowCountCache.getInstance(context);
        try {
            store.prefs.edit().putString("key_native_unified_ad_show_count", store.gson.toJson(cacheData)).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as incrementInterstitialShowCount, but for the reward map and its own preference
     * key.
     */
    public static void incrementRewardShowCount(Context context, AdSdkConfigModel model) {
        if (null == model) return;
        if (model.getTotal() < 0) return;

        AdShowCountCache cache = AdShowCountCache.getInstance(context);
        Map<String, Integer> cacheData = cache.getRewardAdShowCounts();

        String key = buildModelKey(model);
        Integer count = cacheData.get(key);
        if (null == count) count = 0;
        cacheData.put(key, ++count);

        AdShowCountCache store = AdShowCountCache.getInstance(context);
        try {
            store.prefs.edit().putString("key_reward_ad_show_count", store.gson.toJson(cacheData)).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Same steps as incrementInterstitialShowCount, but for the splash map and its own preference
     * key.
     */
    public static void incrementSplashShowCount(Context context, AdSdkConfigModel model) {
        if (null == model) return;
        if (model.getTotal() < 0) return;

        AdShowCountCache cache = AdShowCountCache.getInstance(context);
        Map<String, Integer> cacheData = cache.getSplashAdShowCounts();

        String key = buildModelKey(model);
        Integer count = cacheData.get(key);
        if (null == count) count = 0;
        cacheData.put(key, ++count);

        AdShowCountCache store = AdShowCountCache.getInstance(context);
        try {
            store.prefs.edit().putString("key_splash_ad_show_count", store.gson.toJson(cacheData)).apply();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first usable config and consumes the list as it goes. A null or empty list gives
     * null, as does a list in which no config matches.
     */
    public static AdSdkConfigModel selectModelWithinLimit(Map<String, Integer> cacheData, List<AdSdkConfigModel> models) {
        AdSdkConfigModel model = null;
        if (null == models || models.size() == 0) return null;

        Iterator<AdSdkConfigModel> iterator = models.listIterator();
        while (iterator.hasNext()) {
            boolean matched;
            AdSdkConfigModel config = iterator.next();
            // Every visited element is removed before it is checked, including the one returned. A
            // second call with the same list therefore continues after the last pick. The list
            // must support Iterator.remove, and this call sits outside the try.
            iterator.remove();
            // a total of 0 skips the config, a negative total means no limit
            try {
                if (config == null) {
                    matched = false;
                } else if (config.getTotal() == 0) {
                    matched = false;
                } else if (config.getTotal() < 0) {
                    matched = true;
                } else if (cacheData.size() == 0) {
                    matched = true;
                } else {
                    String key = buildModelKey(config);
                    Integer count = cacheData.get(key);
                    // A key missing from the map counts as zero shows. For example, with total 3,
                    // a count of 2 is picked and a count of 3 is skipped.
                    if (null == count || count < config.getTotal()) {
                        matched = true;
                    } else {
                        matched = false;
                    }
                }
            } catch (Exception e) {
                // Any exception while checking counts as usable; for example, a null cacheData
                // reaching size() with a positive total.
                matched = true;
            }
            if (matched) {
                model = config;
                break;
            }
        }

        return model;
    }

    /**
     * Subtracts a random share of rate from val and truncates to one to three decimals, the number
     * of decimals also chosen at random. For example, val 10, rate 2, rand 0.3333 and scale 2 give
     * 10 - 0.6666 = 9.3334, truncated to 9.33. val 0 comes back as is. NaN or infinite input makes
     * BigDecimal throw, which returns 0.
     */
    public static double randomlyReduce(double val, double rate) {
        if (val == 0) {
            return val;
        }
        try {
            BigDecimal b1 = new BigDecimal(val);
            BigDecimal b2 = new BigDecimal(rate);
            Random random = new Random();
            double rand = random.nextDouble();
            // nextDouble can return exactly 0; replacing it with 0.1 keeps every nonzero val
            // reduced by at least a tenth of rate when rate is positive.
            if (rand == 0) {
                rand = 0.1d;
            }
            BigDecimal r = new BigDecimal(rand);
            return b1.subtract(r.multiply(b2)).setScale(random.nextInt(3) + 1, BigDecimal.ROUND_DOWN).doubleValue();
        } catch (Exception e) {
            return 0d;
        }
    }

    /**
     * Gives the JSON form of obj only while isDebug() is true. When debug is off or serialization
     * throws, it returns "".
     */
    public static String toJsonIfDebug(Object obj) {
        try {
            if (isDebug()) {
                return new Gson().toJson(obj);
            }
        } catch (Exception e) {
            // ignore
        }

        return "";
    }

    /**
     * Sink used by sendAdReport; while it is null, every report returns at once.
     */
    public static AdApiClient reporter = null;

    public static void setReporter(AdApiClient client) {
        reporter = client;
    }

    /**
     * Builds one report URL and sends it through Retrofit's enqueue, so the request runs
     * asynchronously and the result goes to a NoOpRetrofitCallback. It returns silently when there
     * is no reporter, an empty reportUrl, or no connection. Top-level keys carry the device, app,
     * network and counters. The ad event fields are packed into a second query string and sent
     * URL-encoded as the single value "e".
     */
    public static void sendAdReport(String ot,
                                    String ak,
                                    String sid,
                                    String position,
                                    String sdkType,
                                    String sdkType2,
                                    String planId,
                                    String adsId,
                                    String gaid,
                                    String rate,
                                    String ecode,
                                    String emsg,
                                    String wfaid,
                                    String... extReportParams) {
        if (null == reporter) return;
        String planTag = null;
        // Only the first extra argument is used, as plan_tag. It falls back to "default" when the
        // argument is missing or empty.
        if (extReportParams != null && extReportParams.length > 0) {
            planTag = extReportParams[0];
        }
        if (TextUtils.isEmpty(planTag)) {
            planTag = "default";
        }
        AdApiClient client = reporter;
        if (TextUtils.isEmpty(client.reportUrl)) return;

        Context context = client.context;
        boolean connected;
        // Connectivity decides whether anything is sent. A null context, a null
        // ConnectivityManager or an exception all count as offline.
        if (context != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    // Before M, the deprecated NetworkInfo flags are used. From M onward, an
                    // active network that reports any capabilities counts as connected.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        NetworkInfo info = manager.getActiveNetworkInfo();
                        connected = info != null && info.isConnected() && info.isAvailable();
                    } else {
                        Network network = manager.getActiveNetwork();
                        connected = network != null && manager.getNetworkCapabilities(network) != null;
                    }
                } else {
                    connected = false;
                }
            } catch (Exception e) {
                connected = false;
            }
        } else {
            connected = false;
        }
        if (!connected) return;

        AdApiClient.QueryBuilder query = new AdApiClient.QueryBuilder();
        query.append("d", getOwnDeviceId(client.context));
        query.append("v", getAppVersion(client.context));
        query.append("c", "normal");

        // Starts at NETWORK_MOBILE, and that value remains when no network is active or the type
        // is neither Wi-Fi nor mobile. The lookup below uses client.context without a null check,
        // which is only reached once connected is true, and that requires a non-null context.
        NetworkType networkType = NetworkType.NETWORK_MOBILE;
        NetworkInfo activeInfo = ((ConnectivityManager) client.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeInfo != null && activeInfo.isConnected()) {
            int type = activeInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                networkType = NetworkType.NETWORK_WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                String subtypeName = activeInfo.getSubtypeName();
                int subtype = activeInfo.getSubtype();
                // NETWORK_TYPE_NR is handled before the switch and maps to 5G. GPRS-era types map
                // to 2G, the UMTS, EVDO and HSPA family maps to 3G, and LTE maps to 4G.
                if (subtype != TelephonyManager.NETWORK_TYPE_NR) {
                    switch (subtype) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            networkType = NetworkType.NETWORK_CLASS_2_G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = NetworkType.NETWORK_CLASS_3_G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            networkType = NetworkType.NETWORK_CLASS_4_G;
                            break;
                        default:
                            // An unlisted subtype is still reported as 3G when its name is
                            // TD-SCDMA, WCDMA or CDMA2000; otherwise it stays NETWORK_MOBILE.
                            if (!TextUtils.isEmpty(subtypeName) && (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                    || subtypeName.equalsIgnoreCase("WCDMA")
                                    || subtypeName.equalsIgnoreCase("CDMA2000"))) {
                                networkType = NetworkType.NETWORK_CLASS_3_G;
                            }
                            break;
                    }
                } else {
                    networkType = NetworkType.NETWORK_CLASS_5_G;
                }
            }
        }
        query.append("n", networkType.value);
        String model = Build.MODEL;
        query.append("o", TextUtils.isEmpty(model) ? "N/A" : model);
        query.append("er", AdApiClient.randomId);
        // The counter is incremented before use, so the first report in a process carries "1".
        int sequence = AdApiClient.requestCounter.incrementAndGet();
        query.append("em", "" + sequence);
        query.append("p", "union");
        query.append("k", ot);
        query.append("m", ak);

        AdApiClient.QueryBuilder event = new AdApiClient.QueryBuilder();
        event.append("pid", client.appId);
        event.append("sid", sid);
        event.append("position", position);
        event.append("sdk_type", sdkType);
        event.append("sdk_type2", sdkType2);
        event.append("sdk_ver", "2.8.5");
        event.append("device_product", getDeviceManufacturer());
        event.append("plan_id", planId);
        event.append("ads_id", adsId);
        event.append("gaid", gaid);
        String ec;
        if (TextUtils.isEmpty(rate)) {
            ec = "";
        } else {
            // ec is the absolute hash of sid plus the integer part of rate. For example, a sid
            // hash of -5 and rate "12.7" give 5 + 12 = "17". A non-numeric rate adds 0, and an
            // empty rate sends ec as "". The sum is done in int arithmetic before the cast to
            // long.
            int hashCode = (sid == null ? "" : sid).hashCode();
            int rateValue = 0;
            try {
                rateValue = Double.valueOf(rate).intValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ec = "" + (long) (Math.abs(hashCode) + rateValue);
        }
        event.append("ec", ec);
        event.append("ecode", ecode);
        event.append("emsg", emsg);
        event.append("wfaid", wfaid);
        event.append("plan_tag", planTag);

        StringBuilder eventBuilder = event.params;
        String eventQuery = eventBuilder == null ? "" : eventBuilder.toString();
        String encodedEvent;
        try {
            // Encoding as UTF-8 keeps the event's own "&" and "=" from being read as top-level
            // parameters. An empty event or an encoding failure sends "".
            if (!TextUtils.isEmpty(eventQuery)) {
                encodedEvent = URLEncoder.encode(eventQuery, "UTF-8");
            } else {
                encodedEvent = "";
            }
        } catch (Exception e) {
            encodedEvent = "";
        }
        query.append("e", encodedEvent);

        StringBuilder queryBuilder = query.params;
        // A "?" is added only when reportUrl has none; otherwise the query is appended to the URL
        // directly.
        String url = (client.reportUrl.contains("?") ? client.reportUrl : client.reportUrl + "?")
                + (queryBuilder != null ? queryBuilder.toString() : "");
        // initRetrofit is called before callbackRetrofit is used.
        client.initRetrofit();
        AdApiClient.callbackRetrofit.create(AdApiService.class).fetchByUrl(url).enqueue(new NoOpRetrofitCallback(client));
    }

    /**
     * 上报广告的填充行为
     *
     * @param adId          广告id
     * @param position      广告名
     * @param sdkType       SDK类型
     * @param ecode         错误码
     * @param emsg          错误消息
     * @param extReportArgs 推荐用来上报当前广告计划的参数值，不填默认是default
     */
    public static void reportFill(String adId, String position, String sdkType, String sdkType2, String planId, String adsId, String gaid, String ecode, String emsg, String... extReportArgs) {
        // Fill reports are the only ones that pass ecode and emsg. They pass no rate, so ec goes
        // out empty.
        sendAdReport("adv1", "f", adId, position, sdkType, sdkType2, planId, adsId, gaid, null, ecode, emsg, null, extReportArgs);
    }

    /**
     * 上报广告的展示行为
     *
     * @param adId          广告id
     * @param position      广告名
     * @param sdkType       SDK类型
     * @param extReportArgs 推荐用来上报当前广告计划的参数值，不填默认是default
     */
    public static void reportView(String adId, String position, String sdkType, String sdkType2, String planId, String adsId, String gaid, String rate, String... extReportArgs) {
        // Views pass a rate, so ec is derived from sid and rate; ecode, emsg and wfaid stay null.
        sendAdReport("adv1", "v", adId, position, sdkType, sdkType2, planId, adsId, gaid, rate, null, null, null, extReportArgs);
    }

    /**
     * 上报广告的点击行为
     *
     * @param adId          广告id
     * @param position      广告名
     * @param sdkType       SDK类型
     * @param extReportArgs 推荐用来上报当前广告计划的参数值，不填默认是default
     */
    public static void reportClick(String adId, String position, String sdkType, String sdkType2, String planId, String adsId, String gaid, String rate, String... extReportArgs) {
        // Identical to reportView except for the "c" action code.
        sendAdReport("adv1", "c", adId, position, sdkType, sdkType2, planId, adsId, gaid, rate, null, null, null, extReportArgs);
    }

    /**
     * 上报访问广告的行为
     *
     * @param adId          广告id
     * @param position      广告名
     * @param sdkType       SDK类型
     * @param extReportArgs 推荐用来上报当前广告计划的参数值，不填默认是default
     */
    public static void reportQuery(String adId, String position, String sdkType, String sdkType2, String planId, String adsId, String gaid, String... extReportArgs) {
        // Queries pass no rate and no error fields, so only the ids and plan_tag vary.
        sendAdReport("adv1", "q", adId, position, sdkType, sdkType2, planId, adsId, gaid, null, null, null, null, extReportArgs);
    }

    /**
     * 上报广告组的展示行为
     *
     * @param adId          广告id
     * @param wfaid         广告组id
     * @param position      广告名
     * @param sdkType       SDK类型
     * @param extReportArgs 推荐用来上报当前广告计划的参数值，不填默认是default
     */
    public static void reportGroupView(String adId, String position, String sdkType, String sdkType2, String planId, String adsId, String gaid, String wfaid, String rate, String... extReportArgs) {
        // The only report sent with "gro1" instead of "adv1", and the only one that passes wfaid.
        sendAdReport("gro1", "v", adId, position, sdkType, sdkType2, planId, adsId, gaid, rate, null, null, wfaid, extReportArgs);
    }

    /**
     * Treats a null, finishing or destroyed activity as unusable. isDestroyed only exists from
     * JELLY_BEAN_MR1, so on older versions a destroyed but non-finishing activity passes.
     */
    public static boolean isActivityUnavailable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            return true;
        }
        return false;
    }
}
