/*
 * Builds and keeps one shared JSONObject of common request parameters, plus a persisted device id.
 * getCommonParamJson and updateParams first make sure the machine id exists. They then build the
 * fixed device fields once and refresh the changing fields, such as visibility, permissions,
 * country and push registration id, on every call. The id comes from stored preferences or,
 * failing that, from the first non-empty value among an OAID, an IMEI and a random UUID, and it is
 * saved back. Every caller receives the same object, which later calls keep changing.
 */
package com.wx.desktop.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.wx.desktop.api.wallpaper.IWallpaperApi;
import com.wx.desktop.core.util.ContextUtil;

import app.account.AccountApi;

import push.PushService;

import app.util.NetworkUtil;
import app.util.ProcessUtil;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import logging.Logger3;

/**
 * 产品参数util
 **/
public class CommonParam {
    private static CommonParam instance;
    private String machineId;
    private JSONObject commonParams = null;

    /**
     * Lazy singleton; the object it returns holds the cached id and JSON for the process.
     */
    public static CommonParam getInstance() {
        if (instance == null) {
            instance = new CommonParam();
        }
        return instance;
    }

    private void fillBaseParams(Context context) {
        // Built only once, so fields such as app_version keep their first values. duid takes
        // whatever id is set at that moment, and updateParams overwrites it later.
        if (commonParams == null) {
            try {
                String version = android.os.Build.VERSION.RELEASE;
                commonParams = new JSONObject();
                commonParams.put("duid", machineId);
                commonParams.put("imei", "");
                commonParams.put("app_package", context.getPackageName());
                commonParams.put("app_version", NetworkUtil.getVersionCode(context));
                commonParams.put("os_version", DeviceNameUtil.getRomVersion());
                commonParams.put("android_version", version);
                commonParams.put("rom_version", DeviceNameUtil.getRomVersion());
                commonParams.put("brand", android.os.Build.BRAND);
                commonParams.put("model", android.os.Build.MODEL);
                // region is fixed to CN here, while the country field added in updateParams comes
                // from the default Locale.
                commonParams.put("region", "CN");
                commonParams.put("ip_address", "");
                commonParams.put("app_ver_name", NetworkUtil.getAppVersionName(context));
                commonParams.put("phoneName", DeviceNameUtil.getMarketName());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Refreshes before returning. The result is the shared instance, so a caller holding it sees
     * later refreshes.
     */
    public JSONObject getCommonParamJson(Context context) {
        updateParams(context);
        return commonParams;
    }

    public String getMachineId() {
        if (TextUtils.isEmpty(machineId)) {
            initMachineId();
        }
        Logger3.Logger2.i("CommonParam", "getmMachineID:" + machineId);
        return machineId;
    }

    /**
     * 初始化公参
     **/
    public void updateParams(Context context) {
        try {
            // The id is resolved first so that the duid written at the end of this method is set.
            if (TextUtils.isEmpty(machineId)) {
                initMachineId();
            }
            if (commonParams == null) {
                fillBaseParams(context);
            }
            if (commonParams != null) {
                commonParams.put("channel", String.valueOf(AccountApi.Companion.get().getChannelId()));
                commonParams.put("buildTime", android.os.Build.TIME);
                commonParams.put("brand", android.os.Build.BRAND);
                commonParams.put("model", android.os.Build.MODEL);
                commonParams.put("is_pandent_service",
                        ProcessUtil.isServiceRunning(context, "com.misadex.ipspace.pd.FloatWindowsService"));
                commonParams.put("is_pandent_open", !SpUtils.isNoDisturbState());
                commonParams.put("is_wallpaper_running", IWallpaperApi.Companion.get().isRunning());
                commonParams.put("wallpaper_visible", IWallpaperApi.get().isVisible());
                boolean isBathmosVisible = false;
                // In the main process, a non-null current activity counts as visible; other
                // processes ask the app API instead.
                if (ProcessUtil.isMainProcess()) {
                    if (ContextUtil.getInitializer().getActivity() != null) {
                        isBathmosVisible = true;
                    }
                    Logger3.Logger2.d("CommonParam", "getCurrentShowingActivity isBathmosVisible =" + isBathmosVisible);
                } else {
                    isBathmosVisible = ContextUtil.getInitializer().getAppApi().isBathmosVisible();
                    Logger3.Logger2.d("CommonParam", "getAppApiActor isBathmosVisible =" + isBathmosVisible);
                }
                commonParams.put("is_bath_visible", isBathmosVisible);
                commonParams.put("current_role_id", SpUtils.getRoleId());
                commonParams.put("is_system_alert_permissions", Settings.canDrawOverlays(context));
                String countryCode = Locale.getDefault().getCountry();
                Logger3.Logger2.i("CommonParam", "H5 initCommonParamJson: country:" + countryCode);
                commonParams.put("country", countryCode);

                commonParams.put("pushRegId", PushService.get().getRegisterId(context));

                // Rewrites duid on each refresh, so a refreshed or newly created id replaces the
                // one stored when the base fields were built.
                if (!TextUtils.isEmpty(machineId)) {
                    commonParams.put("duid", machineId);
                }
            }

            Logger3.Logger2.i("CommonParam", "initCommonParamJson ");
        } catch (Exception e) {
            Logger3.Logger2.e("CommonParam", "initCommonParamJson", e);
        }
    }

    /**
     * 刷新设备id
     */
    public void refreshMachineId() {
        // Because initMachineId returns the stored id when one exists, this mainly reloads the
        // persisted value.
        initMachineId();
        Logger3.Logger2.i("CommonParam", " ---------- mMachineID : " + machineId);
    }

    public void initMachineId() {
        // The order is: stored value, then OAID, then IMEI only below Android Q, then a random
        // UUID. The first non-empty one wins, and a newly found id is saved back.
        machineId = SpUtils.getMachineId();
        if (!TextUtils.isEmpty(machineId)) {
            return;
        }
        Logger3.Logger2.d("CommonParam", "initMachineIdInternal:  mMachineID=" + machineId);

        if (TextUtils.isEmpty(machineId)) {
            machineId = OAIDUtil.INSTANCE.getOAID(ContextUtil.getApplication());
            Logger3.Logger2.d("CommonParam", "initMachineIdInternal: getOAID MachineID=" + machineId);
        }

        if (TextUtils.isEmpty(machineId) && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            machineId = DeviceNameUtil.getImei(ContextUtil.getApplication());
            Logger3.Logger2.d("CommonParam", "initMachineIdInternal: getIMEI MachineID=" + machineId);
        }

        if (TextUtils.isEmpty(machineId)) {
            machineId = UUID.randomUUID().toString();
            Logger3.Logger2.d("CommonParam", "initMachineIdInternal: getUUID MachineID=" + machineId);
        }

        if (!TextUtils.isEmpty(machineId)) {
            SpUtils.setMachineId(machineId);
        }
    }

    public void setBathMosBgInfo(String bathMosBgInfo, Context context) {
        // Makes sure the base fields exist so this key can be added before any refresh; exceptions
        // from put are ignored.
        if (commonParams == null) {
            fillBaseParams(context);
        }
        try {
            Logger3.Logger2.d("CommonParam", "setBathMosBgInfo: bgInfo=" + bathMosBgInfo);
            commonParams.put("bathMosBgInfo", bathMosBgInfo);
        } catch (Exception ignored) {
        }
    }
}
