/*
 * Stores per-ad-type show-count maps and any other JSON-serialisable objects in one private
 * SharedPreferences file, with Gson turning values into JSON strings and back. One shared instance
 * is built from the first Context passed to getInstance, and later contexts are ignored. The count
 * getters each read a fixed key and always return a map, falling back to an empty one. loadObject
 * and saveObject work with any key, and clearAdConfigCache deletes stored reward and interstitial
 * config entries by matching a substring of the key.
 */
package com.lorvevia.union.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class AdShowCountCache {

    // shared preference文件名称
    public static final String PREFS_NAME = AdShowCountCache.class.getName() + ".app";
    /**
     * Set once by getInstance and then shared by every caller.
     */
    public static AdShowCountCache instance;
    public SharedPreferences prefs;
    public Gson gson;

    public AdShowCountCache(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * The method is synchronized and also locks on the class, so the first caller's context builds
     * the instance and every later call returns that same object.
     */
    public static synchronized AdShowCountCache getInstance(Context context) {
        if (instance == null) {
            synchronized (AdShowCountCache.class) {
                if (instance == null) {
                    instance = new AdShowCountCache(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the map stored under the splash key. A missing or empty value, a parse exception
     * (swallowed here) or a null result from Gson all end in a new empty HashMap, so callers never
     * get null. The map is not written back here, so changes to it are kept only if the caller
     * stores it again.
     */
    public Map<String, Integer> getSplashAdShowCounts() {
        Map<String, Integer> map = null;
        try {
            String json = prefs.getString("key_splash_ad_show_count", "");
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            map = gson.fromJson(json, type);
        } catch (Exception e) {}
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Same read-and-fallback steps as the splash getter, for the native unified key.
     */
    public Map<String, Integer> getNativeUnifiedAdShowCounts() {
        Map<String, Integer> map = null;
        try {
            String json = prefs.getString("key_native_unified_ad_show_count", "");
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            map = gson.fromJson(json, type);
        } catch (Exception e) {}
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Same read-and-fallback steps, for the native express key.
     */
    public Map<String, Integer> getNativeExpressAdShowCounts() {
        Map<String, Integer> map = null;
        try {
            String json = prefs.getString("key_native_express_ad_show_count", "");
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            map = gson.fromJson(json, type);
        } catch (Exception e) {}
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Same read-and-fallback steps. The key spelling "interstital" must match whatever writes this
     * key exactly, or this getter always returns an empty map.
     */
    public Map<String, Integer> getInterstitialAdShowCounts() {
        Map<String, Integer> map = null;
        try {
            String json = prefs.getString("key_interstital_ad_show_count", "");
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            map = gson.fromJson(json, type);
        } catch (Exception e) {}
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Same read-and-fallback steps, for the reward key.
     */
    public Map<String, Integer> getRewardAdShowCounts() {
        Map<String, Integer> map = null;
        try {
            String json = prefs.getString("key_reward_ad_show_count", "");
            Type type = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            map = gson.fromJson(json, type);
        } catch (Exception e) {}
        if (map == null) {
            map = new HashMap<>();
        }
        return map;
    }

    /**
     * Returns null when the key holds no value or an empty string, and also when parsing throws;
     * in that case the exception is only printed.
     */
    public final <T> T loadObject(String key, Class<T> clazz) {
        try {
            String json = prefs.getString(key, "");
            if (!TextUtils.isEmpty(json)) {
                return gson.fromJson(json, clazz);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void saveObject(String key, Object object) {
        // apply() updates the in-memory preferences at once and writes to disk asynchronously.
        prefs.edit().putString(key, gson.toJson(object)).apply();
    }

    /**
     * Removes every entry whose key contains either config substring anywhere in it. The
     * show-count keys contain neither substring, so they are kept.
     */
    public void clearAdConfigCache(){
        try {
            Map<String, Object> all = (Map<String, Object>) prefs.getAll();
            for (Map.Entry<String, Object> entry : all.entrySet()) {
                if(entry != null){
                    String key = entry.getKey();
                    if(!TextUtils.isEmpty(key) &&
                            (key.contains("key_reward_ad_config_") || key.contains("key_interstital_ad_config_"))){
                        // Each matching key gets its own editor and apply call rather than one
                        // batched edit.
                        prefs.edit().remove(key).apply();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
