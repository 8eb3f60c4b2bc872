/*
 * Handles the Retrofit reply to an ad position config request. It first resets the daily show
 * counters when the server timestamp formats to a different date string than the stored one. It
 * then hashes the app id into an AES key, decrypts and parses the Base64 payload into position
 * models, and caches the first model for the default scene. Finally it reports success or failure
 * to the position callback. The class casts itself to AdConfigRequestCallback to reach that
 * callback and the app id, scene and position type, so every concrete subclass must be of that
 * type.
 */
package com.lorvevia.union.ad;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.lorvevia.union.ad.model.AdPositionModel;
import com.lorvevia.union.ad.model.ApiResponse;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * T must be a String holding the encrypted payload, because onResponse casts the response data to
 * String.
 */
public abstract class AdConfigCallback<T extends Object> implements Callback<ApiResponse<T>> {

    /**
     * Transport or conversion failures skip all parsing and report the same server-error message
     * used for unsuccessful replies.
     */
    @Override
    public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
        AdPositionCallback callback = ((AdConfigRequestCallback) this).callback;
        if (callback != null) {
            callback.onPositionFailed("后台服务出错");
        }
    }

    @SuppressWarnings("all")
    @Override
    public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
        // Stays empty when the digest is shorter than 16 characters. An empty key skips
        // decryption, which leaves json null and the list null, so the failure branch runs.
        String aesKey = "";
        final AdPositionCallback positionCallback = ((AdConfigRequestCallback) this).callback;
        if (response != null && response.isSuccessful() && response.body() != null) {
            ApiResponse<T> positionResponse = response.body();
            // The HTTP status, the body's own success flag and a non-null data field must all
            // pass; otherwise the server-error message is reported.
            if (positionResponse.isSuccess() && positionResponse.getData() != null) {
                // The timestamp is in seconds, as the later multiplication by 1000 to build a Date
                // shows.
                final long serverTime = response.body().getTimestamp();
                try {
                    long localTime = AdShowCountCache.getInstance(AdSdkUtils.application).prefs.getLong("key_server_time", 0L);
                    // A stored value of 0 means no time has been recorded yet, so the first reply
                    // only stores the server time and never clears counts.
                    if (localTime == 0) {
                        SharedPreferences.Editor edit = AdShowCountCache.getInstance(AdSdkUtils.application).prefs.edit();
                        edit.putLong("key_server_time", serverTime).apply();
                    } else {
                        // Both times are formatted with the same pattern and compared as strings.
                        // The stored time is replaced only when the strings differ, so it keeps
                        // the first time seen within each formatted period.
                        String todayDate = "";
                        try {
                            SimpleDateFormat todayFormat = new SimpleDateFormat("");
                            todayDate = todayFormat.format(new Date(serverTime * 1000));
                        } catch (Exception e) {
                        }
                        String lastDate = "";
                        try {
                            SimpleDateFormat lastFormat = new SimpleDateFormat("");
                            lastDate = lastFormat.format(new Date(localTime * 1000));
                        } catch (Exception e) {
                        }
                        // An empty lastDate, left behind when formatting failed, never triggers a
                        // reset. If the two times format to different strings, all counts are
                        // cleared and the server time becomes the new reference.
                        if (!TextUtils.isEmpty(lastDate) && !lastDate.equals(todayDate)) {
                            // 每日清空 counts
                            clearShowCounts();
                            SharedPreferences.Editor edit = AdShowCountCache.getInstance(AdSdkUtils.application).prefs.edit();
                            edit.putLong("key_server_time", serverTime).apply();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                T t = response.body().getData();
                AdConfigRequestCallback callback = (AdConfigRequestCallback) this;
                // The data must be a String, and this cast is not inside any try block.
                String encrypted = (String) t;
                // Starts empty, so an exception before parsing still ends in the failure branch
                // rather than a null check crash.
                List<AdPositionModel> list = new ArrayList<>();
                String digest;
                // 用 appKey 摘要的十六进制串前 16 位作为 AES 密钥
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("");
                    messageDigest.update(callback.outer.appId.getBytes());
                    StringBuffer hex = new StringBuffer();
                    byte[] digestBytes = messageDigest.digest();
                    // Each signed byte is shifted into 0–255 and written as two lowercase hex
                    // digits. For example, -1 becomes 255 and "ff", and 10 becomes "0a", so the
                    // hex string is twice the digest length.
                    for (int i = 0; i < digestBytes.length; i++) {
                        int value = digestBytes[i];
                        if (value < 0) {
                            value += 256;
                        }
                        if (value < 16) {
                            hex.append("0");
                        }
                        hex.append(Integer.toHexString(value));
                    }
                    digest = hex.toString();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                    digest = "";
                }
                try {
                    String cipherText = encrypted.trim();
                    if (!TextUtils.isEmpty(digest) && digest.length() >= 16) {
                        // The first 16 hex characters, encoded as UTF-8, give a 16-byte key, which
                        // is the AES-128 key size.
                        aesKey = digest.substring(0, 16);
                    }
                    String json = null;
                    try {
                        // Any decryption error, such as bad Base64, a wrong key or bad padding, is
                        // swallowed here and leaves json null.
                        if (!TextUtils.isEmpty(aesKey) && aesKey.length() == 16) {
                            byte[] keyBytes = aesKey.getBytes("UTF-8");
                            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
                            cipher.init(Cipher.DECRYPT_MODE, keySpec);
                            byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
                            json = new String(plain, "UTF-8");
                        }
                    } catch (Exception e) {
                    }
                    // Gson returns null for a null JSON string, so a failed decryption yields a
                    // null list rather than an exception.
                    list = new Gson().fromJson(json, new AdPositionListType(callback).getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only the first model in the list is used. A null or empty list reports failure
                // with an empty message.
                if (list != null && !list.isEmpty()) {
                    // 广告返回数据
                    AdPositionModel model = list.get(0);
                    if (model != null) {
                        // The log server address is stored on the outer object for every scene,
                        // before the scene check decides whether to cache.
                        callback.outer.reportUrl = model.getLog_server();
                        // The position type code picks the cache key: 1 reward, 2 interstitial, 3
                        // splash, 5 native express and 4 native unified. Any other type, and any
                        // non-default scene, is not cached.
                        if ("default".equals(callback.scene)) {
                            // 只缓存默认场景的配置
                            if ("1".equals(callback.positionType)) {
                                AdShowCountCache.getInstance(callback.outer.context).saveObject("key_reward_ad_config_" + callback.scene, model);
                            } else if ("2".equals(callback.positionType)) {
                                AdShowCountCache.getInstance(callback.outer.context).saveObject("key_interstital_ad_config_" + callback.scene, model);
                            } else if ("3".equals(callback.positionType)) {
                                AdShowCountCache.getInstance(callback.outer.context).saveObject("key_splash_ad_config_" + callback.scene, model);
                            } else if ("5".equals(callback.positionType)) {
                                AdShowCountCache.getInstance(callback.outer.context).saveObject("key_native_express_ad_config_" + callback.scene, model);
                            } else if ("4".equals(callback.positionType)) {
                                AdShowCountCache.getInstance(callback.outer.context).saveObject("key_native_unified_ad_config_" + callback.scene, model);
                            }
                        }
                        // callback.callback is the same object that was read into positionCallback
                        // at the start of the method.
                        if (callback.callback != null) {
                            callback.callback.onPositionLoaded(model);
                        }
                        return;
                    } else if (positionCallback != null) {
                        // A null first element also counts as a failure with an empty message.
                        positionCallback.onPositionFailed("");
                    }
                } else if (positionCallback != null) {
                    positionCallback.onPositionFailed("");
                }
            } else if (positionCallback != null) {
                positionCallback.onPositionFailed("后台服务出错");
            }
        } else if (positionCallback != null) {
            positionCallback.onPositionFailed("后台服务出错");
        }
    }

    /**
     * 每日服务端返回 timestamp 跟上次记录 timestamp 不一致时清空所有广告 count 计数
     */
    public final void clearShowCounts() {
        // Each of the five show-count keys is overwritten with Gson's JSON for an empty map, and
        // the writes use apply(). Each write has its own try block, so one failure does not stop
        // the others.
        AdShowCountCache rewardCache = AdShowCountCache.getInstance(AdSdkUtils.application);
        try {
            rewardCache.prefs.edit().putString("key_reward_ad_show_count", rewardCache.gson.toJson(new HashMap<String, Integer>())).apply();
        } catch (Exception e) {
        }
        AdShowCountCache interstitialCache = AdShowCountCache.getInstance(AdSdkUtils.application);
        try {
            interstitialCache.prefs.edit().putString("key_interstital_ad_show_count", interstitialCache.gson.toJson(new HashMap<String, Integer>())).apply();
        } catch (Exception e) {
        }
        AdShowCountCache splashCache = AdShowCountCache.getInstance(AdSdkUtils.application);
        try {
            splashCache.prefs.edit().putString("key_splash_ad_show_count", splashCache.gson.toJson(new HashMap<String, Integer>())).apply();
        } catch (Exception e) {
        }
        AdShowCountCache nativeExpressCache = AdShowCountCache.getInstance(AdSdkUtils.application);
        try {
            nativeExpressCache.prefs.edit().putString("key_native_express_ad_show_count", nativeExpressCache.gson.toJson(new HashMap<String, Integer>())).apply();
        } catch (Exception e) {
        }
        AdShowCountCache nativeUnifiedCache = AdShowCountCache.getInstance(AdSdkUtils.application);
        try {
            nativeUnifiedCache.prefs.edit().putString("key_native_unified_ad_show_count", nativeUnifiedCache.gson.toJson(new HashMap<String, Integer>())).apply();
        } catch (Exception e) {
        }
    }
}
