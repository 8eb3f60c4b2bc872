/*
 * Works out where a launch came from: a referer JSON string taken from push data, from a "u" query
 * parameter, or from a "referer" query parameter of the intent's data URI, plus the referring
 * package. Helpers read enterId, source and reloadUrl from that JSON, each falling back to a fixed
 * value on empty or invalid input, and can blank its jumpType. initSourceAndReferPkg stores the
 * chosen source and package through SpUtils.
 */
package com.wx.desktop.common.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.DataUtil;
import logging.Logger3;

/**
 * 从Intent及referer中解析来源相关数据
 */
public class IntentDataUtil {
    /**
     * Keeps the jumpType key but sets it to an empty string, e.g. {"jumpType":"6"} becomes
     * {"jumpType":""}; an empty or non-JSON referer is returned unchanged.
     */
    public static String clearJumpType(String referer) {
        if (!TextUtils.isEmpty(referer)) {
            try {
                JSONObject refererObj = new JSONObject(referer);
                refererObj.put("jumpType", "");
                referer = refererObj.toString();
            } catch (Exception e) {
                Logger3.log.e("IntentDataUtil", "clearJumpType ", e);
            }
        }
        return referer;
    }

    public static String clearEncodedJumpType(String encodeReferer) {
        // clearJumpType for a referer held in encoded form: decoded with DataUtil, cleared, then
        // encoded again.
        String referer = clearJumpType(DataUtil.decodeBase64Safe(encodeReferer));
        return DataUtil.encodeBase64Safe(referer);
    }


    /**
     * 构造默认的referer
     */
    public static String buildDefaultReferrer() {
        JSONObject refererJsonObj = new JSONObject();
        try {
            refererJsonObj.put("enterId", "1");
            refererJsonObj.put("source", "desktop_icon");
        } catch (JSONException ignored) {
        }
        return refererJsonObj.toString();
    }

    /**
     * Returns "1" for an empty referer, else the enterId value; getString also returns a number as
     * text. Without enterId, or for invalid JSON, it returns a marker with each ASCII comma made
     * full-width, e.g. {"source":"a","b":1} gives enter_id = null:{"source":"a"，"b":1}.
     */
    public static String getEnterId(String referer) {
        String enterId = "1";
        // referer非法时，提供此监控
        //  e.g. enter_id = null:{"source": "desk_icon", }
        if (!TextUtils.isEmpty(referer)) {
            try {
                JSONObject refererObj = new JSONObject(referer);
                if (refererObj.has("enterId")) {
                    enterId = refererObj.getString("enterId");
                } else {
                    // 将逗号替换成中文逗号
                    referer = referer.replaceAll("\\,{1}", "，");
                    enterId = "enter_id = null:" + referer;
                }
            } catch (Exception e) {
                Logger3.log.e("IntentDataUtil", "getEnterId", e);
                referer = referer.replaceAll("\\,{1}", "，");
                enterId = "enter_id = null:" + referer;
            }
        }
        Logger3.log.i("IntentDataUtil", "getEnterId 获取启动APP enterId : " + enterId);
        return enterId;
    }

    /**
     * Falls back to the given value when the URI is null, the parameter is missing or empty, or
     * the lookup throws, as getQueryParameter does for a non-hierarchical URI.
     */
    private static String getQueryParamOrDefault(Uri uri, String key, String value) {
        try {
            if (null != uri) {
                String queryValue = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(queryValue)) {
                    return queryValue;
                }
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 从referer中获取reloadUrl
     *
     * @param referer
     */
    public static String getReloadUrl(String referer) {
        // optString gives an empty string when reloadUrl is absent, and invalid JSON also leaves
        // it empty; a present value is percent-decoded, e.g. a%2Fb becomes a/b.
        String reloadUrl = "";
        if (!TextUtils.isEmpty(referer)) {
            try {
                JSONObject refererObj = new JSONObject(referer);
                reloadUrl = refererObj.optString("reloadUrl");
                Logger3.log.i("IntentDataUtil", "getReloadUrl has reloadUrl : " + reloadUrl);
                if (!TextUtils.isEmpty(reloadUrl)) {
                    reloadUrl = Uri.decode(reloadUrl);
                }
            } catch (Exception e) {
                Logger3.log.e("IntentDataUtil",
                        "getReloadUrl error = " + e.getMessage());
            }
        }
        Logger3.log.i("IntentDataUtil",
                "getReloadUrl reloadUrl : " + reloadUrl);
        return reloadUrl;
    }

    /**
     * 获取Source
     *
     * @param referer
     */
    public static String getSourceFromReferrer(String referer) {
        // The failure marker survives only for an empty referer or invalid JSON; valid JSON
        // without a source key yields an empty string from optString.
        String source = "get_source_failed";
        if (!TextUtils.isEmpty(referer)) {
            try {
                // NOTE referer 出错是捕获异常并返回source=get_source_failed
                JSONObject refererJsonObj = new JSONObject(referer);
                source = refererJsonObj.optString("source");
            } catch (Exception e) {
                Logger3.log.e("IntentDataUtil", "getSourceFromReferrer invalid json", e);
            }
        }
        return source;
    }


    /**
     * Returns the first non-empty of three sources: push data, a referer built from a "u"
     * parameter, then the raw "referer" query parameter. Without a data URI the result is empty; a
     * URI lacking that parameter makes getQueryParameter return null, so callers can get null as
     * well as an empty string.
     */
    public static String getReferrerFromIntent(Intent intent) {
        // referer : {"source": "desk_icon" ,"enter_id":"10"}
        String referrer = "";
        if (intent == null) {
            Logger3.reporter.report("IntentDataUtilreceiveDeeplink: (intent == null) ", null);
            return referrer;
        }
        referrer = PushDataUtil.getRefererByPushData(intent);
        if (!TextUtils.isEmpty(referrer)) {
            return referrer;
        }

        referrer = getRefererFromUParam(intent);
        if (!TextUtils.isEmpty(referrer)) {
            return referrer;
        }

        // NOTE url中的参数获取
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                referrer = uri.getQueryParameter("referer");
                Logger3.log.i("IntentDataUtil", "referer: " + referrer);
            }
        } catch (Exception e) {
            Logger3.reporter.reportError("IntentDataUtil receiveDeepLink error", e, null);
        }

        return referrer;
    }

    /**
     * Reads Activity's private mReferrer field by reflection; any failure, such as the field not
     * existing on the running platform, gives an empty string.
     */
    private static String reflectGetReferrer(Activity activity) {
        try {
            Field referrer = Activity.class.getDeclaredField("mReferrer");
            referrer.setAccessible(true);
            return (String) referrer.get(activity);
        } catch (Exception e) {
            Logger3.log.e("IntentDataUtil", "reflectGetReferrer error " + e.getMessage());
            return "";
        }

    }

    /**
     * A missing source or invalid JSON falls back to desktop_icon, and the source is saved in
     * every case. The package comes from mReferrer only when the intent carries a referrer extra,
     * otherwise from getReferrer()'s authority on API 22 and later; an empty result is not saved,
     * so an earlier stored package stays.
     */
    public static void initSourceAndReferPkg(Activity activity, String referer) {
        String source = null;
        if (!TextUtils.isEmpty(referer)) {
            try {
                JSONObject refererObj = new JSONObject(referer);
                source = refererObj.optString("source");
            } catch (Exception e) {
                Logger3.log.e("IntentDataUtil", "setSource", e);
            }
        }
        if (TextUtils.isEmpty(source)) {
            source = "desktop_icon";
        }
        Logger3.log.i("IntentDataUtil", "setSource sourceTmp " + source);
        SpUtils.setSource(source);

        String referPkg = null;

        Intent intent = activity.getIntent();
        if (intent != null) {
            if (intent.hasExtra(Intent.EXTRA_REFERRER_NAME) || intent.hasExtra(Intent.EXTRA_REFERRER)) {
                referPkg = reflectGetReferrer(activity);
            }
        }

        if (TextUtils.isEmpty(referPkg)) {
            Logger3.log.i("IntentDataUtil", "referPkg is null, activity.getReferrer()");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (activity.getReferrer() != null) {
                    referPkg = activity.getReferrer().getAuthority();
                } else {
                    Logger3.log.w("IntentDataUtil", "来源的应用包名 uri == null");
                }
            }
        }
        Logger3.log.i("IntentDataUtil", "来源的应用包名 referPkg " + referPkg);
        if (!TextUtils.isEmpty(referPkg)) {
            SpUtils.setReferPkg(referPkg);
        }
    }

    /**
     * Builds a referer from the URL in the data URI's "u" parameter, copying its source, enter_id
     * (stored as enterId) and jumpType with fixed defaults such as "5" and "6". Returns an empty
     * string without a data URI or "u" value, and null only if building the JSON fails.
     */
    private static String getRefererFromUParam(Intent intent) {
        String referer = null;
        Uri uriData = intent.getData();
        if (null == uriData) {
            return "";
        }
        String uurl = getQueryParamOrDefault(uriData, "u", "");
        if (TextUtils.isEmpty(uurl)) {
            return "";
        }

        Uri uri = Uri.parse(uurl);
        String source = IntentDataUtil.getQueryParamOrDefault(uri, "source",
                "theme_qiandaorukou");
        String enterId = IntentDataUtil.getQueryParamOrDefault(uri,
                "enter_id", "5");
        String jumpType = IntentDataUtil.getQueryParamOrDefault(uri,
                "jumpType", "6");

        Logger3.log.i("IntentDataUtil",
                "tryGetRefererFromU: " + source
                        + " enterId: " + enterId + " jumpType: " + jumpType);
        JSONObject refererObj = null;
        try {
            refererObj = new JSONObject();
            refererObj.put("source", source).put("enterId", enterId)
                    .put("jumpType", jumpType);
            referer = refererObj.toString();
        } catch (JSONException e) {
            Logger3.log.e("IntentDataUtil",
                    "tryGetRefererFromU: " + e.getMessage());
        }
        return referer;
    }
}
