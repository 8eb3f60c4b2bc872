/*
 * Keeps app settings and cached state in the PreferenceUtil key-value store through static typed
 * getters and setters. Each getter supplies its own default for a key that was never written. The
 * key is either one of the constant strings declared below or a fixed prefix joined to a
 * caller-supplied suffix, which gives one entry per suffix. Some values are JSON text: Gson writes
 * the pendant option, role change plan, last role and pending wallpaper request, and getRoleId and
 * setRoleId read and rewrite the user app JSON. A few readers call contains so they can tell a key
 * that was never written from one that holds the default.
 */
package com.wx.desktop.common.util;

import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.wx.desktop.api.pendant.StartPendantOption;
import com.wx.desktop.common.bean.PendingSetWallpaper;
import com.wx.desktop.core.httpapi.model.RoleChangePlan;
import com.wx.desktop.core.httpapi.model.RoleDetail;

import app.util.StringUtil;

import app.datastore.PreferenceUtil;

import logging.Logger3;

import org.json.JSONObject;

/**
 * Every member is static and the fields hold only key strings, so no state lives in this class
 * between calls.
 */
public class SpUtils {
    /**
     * Log tag used by the logging calls in this class.
     */
    private static final String TAG = "SpUtils";
    private static final String PENDANT_ENABLED = "PENDANT_ENABLED";
    private static final String PENDANT_LAUNCH_OPTION = "PENDANT_LAUNCH_OPTION";
    private static final String PENDANT_PING_TIME = "pendant_ping_time";
    private static final String PENDANT_LASTSAVED_ROLEID = "PENDANT_LAST_SAVED_ROLE_ID";
    private static final String NO_DISTURB_STATE = "NO_DISTURB_STATE";
    private static final String LAST_PERFORM_TS = "LAST_PERFORM_TS";
    private static final String LAST_PENDANT_PERFORM_TS = "LAST_PENDANT_PERFORM_TS";
    private static final String LAST_LOGIN_TYPE = "LAST_LOGIN_TYPE";
    private static final String WALLPAPER_START_ROLE_ID = "WALLPAPER_START_ROLE_ID";
    private static final String PUSH_ENABLE_STATUS = "PUSH_ENABLE_STATUS";
    private static final String PUSH_REG_ID = "PUSH_REG_ID";
    private static final String PUSH_PLATFORM_NAME = "PUSH_PLATFORM_NAME";
    private static final String ENTER_BATHMOS_TIME = "ENTER_BATHMOS_TIME";
    private static final String LAST_LOGIN_TIME = "LAST_LOGIN_TIME";
    private static final String AUTH_PREFILL_PHONE_NUMBER = "AUTH_PREFILL_PHONE_NUMBER";
    private static final String PROMOTION_CHANNEL = "PROMOTION_CHANNEL";
    private static final String WP_SCRIPT_UPDATE_CHECK_TIME = "WP_SCRIPT_UPDATE_CHECK_TIME";
    private static final String WALLPAPER_SCRIPT_VERSION = "WALLPAPER_SCRIPT_VERSION";
    /**
     * The key string is what gets persisted, not the constant's name, so renaming a constant is
     * harmless but changing its string value makes earlier stored data unreachable.
     */
    private static final String WallpaperSwitchUpdated = "WallpaperSwitchUpdated";
    private static final String TINKER_PATCH_INSTALLED_VER = "TINKER_PATCH_INSTALLED_VER";
    private static final String GAME_SERVER_URL = "GAME_SERVER_URL";
    /**
     * The stored key is "isHasLeHuaFunction", which differs from the constant name;
     * isHasLeHuaFunction reads it.
     */
    private static final String isLeHuaFunction = "isHasLeHuaFunction";
    /**
     * The stored key is "showWhenLocked", which getShowWhenLocked and setShowWhenLocked both use.
     */
    private static final String isLockSrcWallpaper = "showWhenLocked";
    private static final String AD_DEVICE_ID = "AD_DEVICE_ID";
    private static final String AD_GLOBAL_SWITCH = "AD_GLOBAL_SWITCH";
    private static final String machineid = "machineid";
    private static final String EXTRA_SERVER_INFO = "EXTRA_SERVER_INFO";
    private static final String UPDATE_URL = "UPDATE_URL";
    private static final String ping_ct_time_1_3 = "ping_ct_time_1_3";
    private static final String ping_ct_time_2 = "ping_ct_time_2";
    private static final String ping_ok_time = "ping_ok_time";
    private static final String ping_limited_start_time = "ping_limited_start_time";
    private static final String ping_url_chang = "ping_url_chang";
    private static final String scr_size = "scr_size";
    /**
     * Used as a prefix, and its trailing underscore separates it from the caller's suffix, so
     * suffix "a" becomes "high_load_cpu_time_a".
     */
    private static final String high_load_cpu_time = "high_load_cpu_time_";
    private static final String last_report_killed_time = "last_report_killed_time";
    private static final String hideLeHuaCodTime = "hideLeHuaCodTime";
    private static final String WALLPAPER_PREVIEW_ROLE_ID = "wallpaper_preview_role_id";
    private static final String last_role_id = "last_role_id";
    private static final String role_state = "role_state";
    /**
     * The public keys can also be passed to the generic putBoolean, getString, isKeyExists and
     * isFlagEnabled methods by other classes.
     */
    public static final String phone_call_is_exits = "phone_call_is_exits";
    public static final String wallpaper_is_exits = "wallpaper_is_exits";
    public static final String lock_wallpaper_is_exits = "lock_wallpaper_is_exits";
    public static final String wallpaper_play_video = "wallpaper_play_video";
    public static final String role_month_expired = "role_month_expired";
    public static final String role_push_expired = "role_push_expired";
    public static final String role_day_is_change = "role_day_is_change";
    private static final String check_plocy = "check_plocy";
    private static final String check_plocy_net = "check_plocy_net";
    public static final String check_plocy_update = "check_plocy_update";
    public static final String REFER_PKG = "referPkg";
    private static final String protoVersion = "protoVersion";
    private static final String userinfo = "userinfo";
    private static final String isuserlogin = "isuserlogin";
    private static final String userappinfo = "userappinfo";
    private static final String accountinfo = "accountinfo";
    private static final String heat_beat_Info = "heat_beat_Info";
    private static final String screenData = "screenData";
    private static final String newScreenData = "NEW_SCREEN_DATA";
    /**
     * Prefix for per-name config entries, so name "x" is stored under "app_config_data_x"; the
     * timestamp for the same name uses the separate prefix on the next line.
     */
    private static final String appConfigData = "app_config_data_";
    private static final String appConfigTime = "app_config_data_time_";
    public static final String version_code_key = "version_code_key";
    /**
     * The persisted key is "change_role", and the index key on the next line is
     * "change_role_index".
     */
    private static final String role_house_change = "change_role";
    private static final String role_house_change_index = "change_role_index";
    private static final String reset_wallpaper_info = "reset_wallpaper_info";
    private static final String reset_wallpaper_sys_info = "reset_wallpaper_sys_info";
    /**
     * The persisted key is "DAILY_CHANGE_TS", which getDailyChangeTs and setDailyChangeTs share.
     */
    private static final String DAILY_CHANGE_TIMEPOINT = "DAILY_CHANGE_TS";
    private static final String PendingRoleChange = "PendingRoleChange";
    private static final String PENDING_WALLPAPER_SET_REQ = "PENDING_WALLPAPER_SET_REQ";
    public static final String source = "source";
    public static final String use_phone_data = "use_phone_data";
    private static final String RoleChgPendingDialogMsg = "RoleChgPendingDialogMsg";
    private static final String LastAvailableRole = "LastAvailableRole";
    private static final String holiday_res_data = "holiday_res_data";
    private static final String copy_theme_file_status = "copy_theme_file_status";
    /**
     * Generic write into the same key space as the constants, so writing one of those keys here
     * changes what the typed getters return.
     */
    public static void putString(String key, String value) {
        PreferenceUtil.putString(key, value);
    }

    /**
     * Returns true once any value has been written under the key, even if that value equals a
     * getter's default.
     */
    public static boolean isKeyExists(String key) {
        return PreferenceUtil.contains(key);
    }

    /**
     * Returns "" for a missing key, so an absent key and a stored empty string look the same.
     */
    public static String getString(String key) {
        return PreferenceUtil.getString(key, "");
    }

    /**
     * 返回当前设置是否显示乐划，缺省为 true
     * @return 当前设置是否显示乐划
     */
    public static boolean isHasLeHuaFunction() {
        boolean showLeHua = PreferenceUtil.getBoolean(isLeHuaFunction, true);
        Logger3.logger.d(TAG, "getHasLeHuaFunction isShow : " + showLeHua);
        return showLeHua;
    }

    /**
     * 锁屏时是否显示，缺省为 true
     * @return 锁屏后是否显示
     */
    public static boolean getShowWhenLocked() {
        boolean isShow = PreferenceUtil.getBoolean(isLockSrcWallpaper, true);
        Logger3.logger.d(TAG, "getShowWhenLocked isShow : " + isShow);
        return isShow;
    }

    /**
     * Writes the flag that getShowWhenLocked reads; false stays false, while a key that was never
     * written reads as true.
     */
    public static void setShowWhenLocked(boolean value) {
        PreferenceUtil.putBoolean(isLockSrcWallpaper, value);
    }

    /**
     * The lock is the SpUtils class object; no other method here takes it, so it orders only
     * concurrent calls to setAccountInfo.
     */
    public synchronized static void setAccountInfo(String value) {
        PreferenceUtil.putString(accountinfo, value);
    }

    public static void setWallpaperIsExits(boolean value) {
        Logger3.logger.d(TAG, "setWallpaperIsExits: isExits=" + value);
        PreferenceUtil.putBoolean(wallpaper_is_exits, value);
        // Clearing the wallpaper flag also clears the lock-screen flag, while setting it to true
        // leaves the lock-screen flag as it was.
        if(!value) {
            setLockWallpaperIsExits(false);
        }
    }

    public static void setLockWallpaperIsExits(boolean value) {
        PreferenceUtil.putBoolean(lock_wallpaper_is_exits, value);
    }

    public static boolean isLockWallpaperExists() {
        // 从未保存过时视为存在
        if (!PreferenceUtil.contains(lock_wallpaper_is_exits)) {
            return true;
        } else {
            return PreferenceUtil.getBoolean(lock_wallpaper_is_exits, false);
        }
    }

    public static void setProtoVersion(String value) {
        PreferenceUtil.putString(protoVersion, value);
    }

    public static String getProtoVersion() {
        return PreferenceUtil.getString(protoVersion, "");
    }

    public static long getWallpaperScriptVersion() {
        // Returns 0 until a version has been saved.
        return PreferenceUtil.getLong(WALLPAPER_SCRIPT_VERSION, 0L);
    }

    public static void setWallpaperScriptVersion(long version) {
        PreferenceUtil.putLong(WALLPAPER_SCRIPT_VERSION, version);
    }

    public static long getWallpaperSwitchUpdated() {
        return PreferenceUtil.getLong(WallpaperSwitchUpdated, 0L);
    }

    public static void setWallpaperSwitchUpdated(long version) {
        PreferenceUtil.putLong(WallpaperSwitchUpdated, version);
    }

    public static long getWpScriptUpdateCheckTime() {
        // Returns 0 when no check time has been stored.
        return PreferenceUtil.getLong(WP_SCRIPT_UPDATE_CHECK_TIME, 0);
    }

    public static void setWpScriptUpdateCheckTime(long time) {
        PreferenceUtil.putLong(WP_SCRIPT_UPDATE_CHECK_TIME, time);
    }

    public static int getPromotionChannel() {
        return PreferenceUtil.getInt(PROMOTION_CHANNEL, 0);
    }

    public static void setPromotionChannel(int promotion) {
        PreferenceUtil.putInt(PROMOTION_CHANNEL, promotion);
    }

    @NonNull
    public static String getAuthPrefillPhoneNumber() {
        // Returns "" rather than null when no number is stored, which keeps the @NonNull contract.
        return PreferenceUtil.getString(AUTH_PREFILL_PHONE_NUMBER, "");
    }

    public static void setAuthPrefillPhoneNumber(@Nullable String phone) {
        PreferenceUtil.putString(AUTH_PREFILL_PHONE_NUMBER, phone);
    }

    public static long getLastLoginTime() {
        // With no stored value the default is the current time, so on first use the time elapsed
        // since the last login computes to about zero.
        return PreferenceUtil.getLong(LAST_LOGIN_TIME, System.currentTimeMillis());
    }

    public static void setLastLoginTime(long time) {
        PreferenceUtil.putLong(LAST_LOGIN_TIME, time);
    }

    public static int getLastLoginType() {
        // -1 means no login type has been recorded.
        return PreferenceUtil.getInt(LAST_LOGIN_TYPE, -1);
    }

    public static void setLastLoginType(int type) {
        PreferenceUtil.putInt(LAST_LOGIN_TYPE, type);
    }

    public static void saveEnterBathmosTime() {
        // Records the current wall-clock milliseconds each time it is called, replacing the
        // previous value.
        PreferenceUtil.putLong(ENTER_BATHMOS_TIME, System.currentTimeMillis());
    }

    public static int getWallpaperStartRoleId() {
        // -1 means no start role has been saved.
        return PreferenceUtil.getInt(WALLPAPER_START_ROLE_ID, -1);
    }

    public static void setWallpaperStartRoleId(int roleId) {
        PreferenceUtil.putInt(WALLPAPER_START_ROLE_ID, roleId);
    }

    public static String getPushPlatformName() {
        return PreferenceUtil.getString(PUSH_PLATFORM_NAME, "");
    }

    public static void setPushPlatformName(String name) {
        PreferenceUtil.putString(PUSH_PLATFORM_NAME, name);
    }

    public static boolean getPushEnabledStatus() {
        // Push counts as enabled until a value is written.
        return PreferenceUtil.getBoolean(PUSH_ENABLE_STATUS, true);
    }

    public static void setPushEnabledStatus(boolean isEnable) {
        PreferenceUtil.putBoolean(PUSH_ENABLE_STATUS, isEnable);
    }

    public static String getPushRegId() {
        return PreferenceUtil.getString(PUSH_REG_ID, "");
    }

    public static void setPushRegId(String regId) {
        PreferenceUtil.putString(PUSH_REG_ID, regId);
    }

    public static long getLastPerformTime() {
        // Returns -1 when never saved, while the pendant perform time below returns 0, so the two
        // need different "unset" checks.
        return PreferenceUtil.getLong(LAST_PERFORM_TS, -1L);
    }

    public static long saveLastPerformTime(long tsValue) {
        // Returns its argument so a caller can store and use the same timestamp in one expression.
        PreferenceUtil.putLong(LAST_PERFORM_TS, tsValue);
        return tsValue;
    }

    public static long getLastPendantPerformTime() {
        return PreferenceUtil.getLong(LAST_PENDANT_PERFORM_TS, 0L);
    }

    public static void setLastPendantPerformTime(long tsValue) {
        PreferenceUtil.putLong(LAST_PENDANT_PERFORM_TS, tsValue);
    }

    public static String getPendantLockscrWhitePkg() {
        // The key constant is declared further down; as a compile-time constant string it resolves
        // regardless of where it is declared.
        return PreferenceUtil.getString(PENDANT_LOCKSCR_WHITE_PKG, "");
    }

    public static void setPendantLockscrWhitePkg(String pkgs) {
        PreferenceUtil.putString(PENDANT_LOCKSCR_WHITE_PKG, pkgs);
    }

    private static final String PENDANT_LOCKSCR_WHITE_PKG = "PENDANT_LOCKSCR_WHITE_PKG";

    public static boolean isNoDisturbState() {
        // Returns false when the state has never been stored.
        return PreferenceUtil.getBoolean(NO_DISTURB_STATE, false);
    }

    public static void setNoDisturbState(boolean v) {
        PreferenceUtil.putBoolean(NO_DISTURB_STATE, v);
    }

    public static void setPendantEnabled(boolean v) {
        PreferenceUtil.putBoolean(PENDANT_ENABLED, v);
    }

    public static boolean isPendantEnabled() {
        // The pendant counts as disabled until it is explicitly enabled.
        return PreferenceUtil.getBoolean(PENDANT_ENABLED, false);
    }

    public static void setPendantPingTime(long v) {
        PreferenceUtil.putLong(PENDANT_PING_TIME, v);
    }

    public static boolean isPendantAllowed() {
        // 未保存过免打扰状态时，只看桌宠开关
        return isPendantEnabled() &&
                (!PreferenceUtil.contains(NO_DISTURB_STATE) || isNoDisturbState());
    }

    public static void setPendantLaunchOption(StartPendantOption option) {
        // A new Gson instance serializes the option on each call, and the stored JSON replaces any
        // earlier option.
        PreferenceUtil.putString(PENDANT_LAUNCH_OPTION, new Gson().toJson(option));
    }

    @Nullable
    public static String getPendantLaunchOption() {
        // Returns the raw JSON, or null when nothing has been saved, so callers must parse it and
        // handle null.
        return PreferenceUtil.getString(PENDANT_LAUNCH_OPTION, null);
    }

    public static int getPendantLastSavedRoleId() {
        // -1 means no role id has been saved for the pendant.
        return PreferenceUtil.getInt(PENDANT_LASTSAVED_ROLEID, -1);
    }

    public static void setPendantLastSavedRoleId(int roleId) {
        PreferenceUtil.putInt(PENDANT_LASTSAVED_ROLEID, roleId);
    }

    public static String getAdDeviceId() {
        return PreferenceUtil.getString(AD_DEVICE_ID, "");
    }

    public static void setAdDeviceId(String deviceId) {
        PreferenceUtil.putString(AD_DEVICE_ID, deviceId);
    }

    public static String getUpdateUrl() {
        return PreferenceUtil.getString(UPDATE_URL, "");
    }

    public static boolean isAdGlobalSwitch() {
        // The ad switch counts as on when it has never been stored.
        return PreferenceUtil.getBoolean(AD_GLOBAL_SWITCH, true);
    }

    public static void setAdGlobalSwitch(boolean enable) {
        PreferenceUtil.putBoolean(AD_GLOBAL_SWITCH, enable);
    }

    public static String getMachineId() {
        return PreferenceUtil.getString(machineid, "");
    }

    public static void setMachineId(String value) {
        PreferenceUtil.putString(machineid, value);
    }

    public static void putBoolean(String key, boolean value) {
        PreferenceUtil.putBoolean(key, value);
    }

    public static String getUserInfo() {
        return PreferenceUtil.getString(userinfo, "");
    }

    public static void setUserInfo(String value) {
        PreferenceUtil.putString(userinfo, value);
    }

    public static String getIsUserLogin() {
        // Returns the text "true" or "false" written by setLoginState, or "" if neither has been
        // written, so callers compare strings.
        return PreferenceUtil.getString(isuserlogin, "");
    }

    public static void setLoginState(boolean value) {
        // Stores the boolean as text in the same key that getIsUserLogin reads.
        PreferenceUtil.putString(isuserlogin, String.valueOf(value));
    }

    /**
     * 获取roleID
     */
    public static int getRoleId() {
        String roleJson = getUserAppInfo();
        // An empty user app JSON skips parsing and falls through to the 0 return below.
        if (!StringUtil.isEmpty(roleJson)) {
            try {
                JSONObject json = new JSONObject(roleJson);
                // getInt throws if roleID is missing or cannot be made into an int; the catch then
                // logs and the method returns 0, and a numeric string such as "12" is converted to
                // 12.
                int roleId = json.getInt("roleID");
                if (roleId == 0) {
                    Logger3.logger.w(TAG, "getRoleID: 0 json=" + roleJson);
                }
                // A stored 0 is returned as is, after a warning, so callers cannot tell it apart
                // from the missing-data case.
                return roleId;
            } catch (Exception e) {
                Logger3.logger.e(TAG, "getRoleID", e);
            }
        }
        Logger3.logger.w(TAG, "getRoleID: no user info return roleId 0");
        return 0;
    }

    /**
     * 保存roleID
     */
    public static void setRoleId(int roleId) {
        String roleInfo = getUserAppInfo();
        // When no user app JSON is stored nothing is written, so the role id is kept only inside
        // an existing JSON object.
        if (!StringUtil.isEmpty(roleInfo)) {
            try {
                JSONObject json = new JSONObject(roleInfo);
                json.put("roleID", roleId);
                // The JSON was read through getUserAppInfo, so an empty accountID has already
                // become 0 and is written back that way.
                setUserAppInfo(json.toString());
            } catch (Exception e) {
                Logger3.reporter.reportException("SpUtilssetRoleID error", e, null);
            }
        }
        // Reports a role id of 0 or less whether or not it was saved.
        if (roleId <= 0) {
            Logger3.reporter.reportMessage("save role id 0", null);
        }
    }

    /**
     * 记录当前角色是否变身
     */
    public static void setRoleDayIsChange(boolean value) {
        PreferenceUtil.putBoolean(role_day_is_change, value);
    }

    @NonNull
    public static String getUserAppInfo() {
        // 空字符串的 accountID 按 0 返回
        return PreferenceUtil.getString(userappinfo, "")
                .replace("\"accountID\":\"\"", "\"accountID\":0");
    }

    public static void setUserAppInfo(String value) {
        PreferenceUtil.putString(userappinfo, value);
    }

    public static String getAccountInfo() {
        return PreferenceUtil.getString(accountinfo, "");
    }

    public static void setHeatBeatInfo(String value) {
        PreferenceUtil.putString(heat_beat_Info, value);
    }

    public static String getHeatBeatInfo() {
        return PreferenceUtil.getString(heat_beat_Info, "");
    }

    public static String getScreenData() {
        return PreferenceUtil.getString(screenData, "");
    }

    public static void setScreenData(String value) {
        PreferenceUtil.putString(screenData, value);
    }

    public static String getNewScreenData() {
        return PreferenceUtil.getString(newScreenData, "");
    }

    public static void setNewScreenData(String value) {
        PreferenceUtil.putString(newScreenData, value);
    }

    public static String getAppConfigData(String key) {
        // Returns "" both when the entry was never written and after setAppConfigData removed it.
        return PreferenceUtil.getString(appConfigData + key, "");
    }

    public static void setAppConfigData(String key, String value) {
        // Passing null deletes the entry instead of storing null, so a later read gets the ""
        // default.
        if (null == value) {
            PreferenceUtil.remove(appConfigData + key);
        } else {
            PreferenceUtil.putString(appConfigData + key, value);
        }
    }

    public static String getAppConfigDataTime(String key) {
        return PreferenceUtil.getString(appConfigTime + key, "");
    }

    public static void setAppConfigDataTime(String key, String value) {
        // The time is stored as text under its own prefix, and this entry is not removed when the
        // data entry is deleted.
        PreferenceUtil.putString(appConfigTime + key, value);
    }

    public static int getVersionCode() {
        // Returns 0 until a version code has been saved.
        return PreferenceUtil.getInt(version_code_key, 0);
    }

    public static void setVersionCode(int value) {
        PreferenceUtil.putInt(version_code_key, value);
    }

    public static void setVersionUpgraded(boolean value) {
        // VERSION_UPGRADED is declared just below; static string constants can be referenced
        // before their declaration line.
        PreferenceUtil.putBoolean(VERSION_UPGRADED, value);
    }

    private static final String VERSION_UPGRADED = "VERSION_UPGRADED";

    public static String getUsePhoneData() {
        return PreferenceUtil.getString(use_phone_data, "");
    }

    public static void setUsePhoneData(String value) {
        PreferenceUtil.putString(use_phone_data, value);
    }

    public static void setChangeRoleIndex(int value) {
        PreferenceUtil.putInt(role_house_change_index, value);
    }

    public static int getChangeRoleIndex() {
        // Returns 0 when no index has been saved.
        return PreferenceUtil.getInt(role_house_change_index, 0);
    }

    public static void setChangeRole(String value) {
        PreferenceUtil.putString(role_house_change, value);
    }

    public static void setResetWallpaperInfo(String value) {
        PreferenceUtil.putString(reset_wallpaper_info, value);
    }

    public static String getResetWallpaperInfo() {
        return PreferenceUtil.getString(reset_wallpaper_info, "");
    }

    public static void setResetWallpaperSysInfo(String value) {
        PreferenceUtil.putString(reset_wallpaper_sys_info, value);
    }

    public static String getResetWallpaperSysInfo() {
        return PreferenceUtil.getString(reset_wallpaper_sys_info, "");
    }

    public static void setWallpaperPreviewRoleId(int value) {
        PreferenceUtil.putInt(WALLPAPER_PREVIEW_ROLE_ID, value);
    }

    public static int getWallpaperPreviewRoleId() {
        // Returns 0 when no preview role id has been saved.
        return PreferenceUtil.getInt(WALLPAPER_PREVIEW_ROLE_ID, 0);
    }

    public static String getWallpaperPlayVideo(long id, int index) {
        // The key is built as prefix_id_index; for example id 7 and index 2 read
        // "wallpaper_play_video_7_2", and writers must build exactly the same string.
        return PreferenceUtil.getString(wallpaper_play_video + "_" + id + "_" + index, "");
    }

    public static void setGameServerUrl(@Nullable String url) {
        PreferenceUtil.putString(GAME_SERVER_URL, url);
    }

    @Nullable
    public static String getGameServerUrl() {
        // Returns null rather than "" when no URL has been stored.
        return PreferenceUtil.getString(GAME_SERVER_URL, null);
    }


    public static void setServerInfo(String value) {
        try {
            // A null argument is stored as "", which getServerInfo then reports as absent.
            if (value == null) {
                value = "";
            }
            PreferenceUtil.putString(EXTRA_SERVER_INFO, value);
        } catch (Throwable e) {
            Logger3.logger.e(TAG, "setServerInfo :" + e.getMessage());
        }
    }

    @Nullable
    public static String getServerInfo() {
        String val = PreferenceUtil.getString(EXTRA_SERVER_INFO, null);
        // Both a missing key and an empty string are returned as null.
        if (!TextUtils.isEmpty(val)) {
            return val;
        }
        Logger3.logger.d(TAG, "getServerInfo: empty");
        return null;
    }

    public static void setHideLeHuaCodTime(long value) {
        PreferenceUtil.putLong(hideLeHuaCodTime, value);
    }

    public static long getHideLeHuaCodTime() {
        // Returns 0 when no hide time has been stored.
        return PreferenceUtil.getLong(hideLeHuaCodTime, 0L);
    }

    public static void setLastRoleId(int value) {
        PreferenceUtil.putInt(last_role_id, value);
    }

    public static int getLastRoleId() {
        // Returns 0 when no last role id has been saved.
        return PreferenceUtil.getInt(last_role_id, 0);
    }

    public static void setRoleState(String value) {
        PreferenceUtil.putString(role_state, value);
    }

    public static String getRoleState() {
        return PreferenceUtil.getString(role_state, "");
    }

    public static void setPhoneCallIsExits(boolean value) {
        PreferenceUtil.putBoolean(phone_call_is_exits, value);
    }

    /**
     * 角色月是否到期
     */
    public static void setRoleMonthExpired(boolean value) {
        PreferenceUtil.putBoolean(role_month_expired, value);
    }

    public static void setRolePushExpired(boolean value) {
        PreferenceUtil.putBoolean(role_push_expired, value);
    }

    public static boolean isFlagEnabled(String key) {
        // Any key counts as enabled until false is written to it, for example through putBoolean
        // with one of the public keys.
        return PreferenceUtil.getBoolean(key, true);
    }

    public static void setPingCtTime2(String day, long time) {
        // The day text is appended without a separator, so each distinct day string creates its
        // own entry, and nothing here removes old entries.
        PreferenceUtil.putLong(ping_ct_time_2 + day, time);
    }

    public static long getPingCtTime2(String day) {
        // Returns 0 for a day that has no recorded time.
        return PreferenceUtil.getLong(ping_ct_time_2 + day, 0);
    }

    public static void setPingCtTime13(String day, long time) {
        PreferenceUtil.putLong(ping_ct_time_1_3 + day, time);
    }

    public static long getPingCtTime13(String day) {
        // Returns 0 for a day that has no recorded time.
        return PreferenceUtil.getLong(ping_ct_time_1_3 + day, 0);
    }


    public static void setPingOkTime(String day, long time) {
        PreferenceUtil.putLong(ping_ok_time + day, time);
    }

    public static long getPingOkTime(String day) {
        // Returns 0 for a day that has no recorded OK time.
        return PreferenceUtil.getLong(ping_ok_time + day, 0);
    }

    // 最后一次限制的时间
    public static void setPingLimitedStartTime(long time) {
        PreferenceUtil.putLong(ping_limited_start_time, time);
    }

    // 最后一次限制的时间
    public static long getPingLimitedStartTime() {
        return PreferenceUtil.getLong(ping_limited_start_time, 0);
    }

    public static String getPingUrlChang() {
        // Returns "" when nothing has been stored.
        return PreferenceUtil.getString(ping_url_chang, "");
    }

    public static void setScrSize(String size) {
        PreferenceUtil.putString(scr_size, size);
    }

    @Nullable
    public static Size getScrSize() {
        String size = PreferenceUtil.getString(scr_size, "");
        // An empty or missing size gives null without attempting to parse it.
        if (TextUtils.isEmpty(size))
            return null;
        try {
            // Size.parseSize accepts WIDTHxHEIGHT or WIDTH*HEIGHT, so "1080x2400" gives a 1080 by
            // 2400 size; malformed text throws and is returned as null.
            return Size.parseSize(size);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isCheckPlocy() {
        // Returns false until the check is recorded as done.
        return PreferenceUtil.getBoolean(check_plocy, false);
    }

    public static void setCheckPlocy(boolean value) {
        PreferenceUtil.putBoolean(check_plocy, value);
    }

    public static boolean isCheckPlocyNet() {
        return PreferenceUtil.getBoolean(check_plocy_net, false);
    }

    public static void setCheckPlocyNet(boolean value) {
        PreferenceUtil.putBoolean(check_plocy_net, value);
    }

    public static boolean isCheckPlocyUpdate() {
        return PreferenceUtil.getBoolean(check_plocy_update, false);
    }

    public static void setCheckPlocyUpdate(boolean value) {
        PreferenceUtil.putBoolean(check_plocy_update, value);
    }

    public static long getHighLoadCpuTime(String key) {
        // Returns 0 for a suffix that has no stored time.
        return PreferenceUtil.getLong(high_load_cpu_time + key, 0L);
    }

    public static void setHighLoadCpuTime(String key, long value) {
        PreferenceUtil.putLong(high_load_cpu_time + key, value);
    }

    public static void setLastReportKilledTime(String key, long value) {
        // Unlike the CPU prefix, this prefix has no trailing underscore, so suffix "a" gives
        // "last_report_killed_timea".
        PreferenceUtil.putLong(last_report_killed_time + key, value);
    }

    public static long getLastReportKilledTime(String key) {
        return PreferenceUtil.getLong(last_report_killed_time + key, 0L);
    }

    public static void setUserId(String userId) {
        // USER_ID is declared below; being a static constant, it resolves regardless of
        // declaration order.
        PreferenceUtil.putString(USER_ID, userId);
    }

    public static final String USER_ID = "userId";
    public static final String DATA_WIN_SWITCH = "data_win_switch";

    public static void setDataWinSwitch(boolean value) {
        PreferenceUtil.putBoolean(DATA_WIN_SWITCH, value);
    }


    public static String getSource() {
        return PreferenceUtil.getString(source, "");
    }

    public static void setSource(String value) {
        PreferenceUtil.putString(source, value);
    }

    public static void setReferPkg(String pkg) {
        PreferenceUtil.putString(REFER_PKG, pkg);
    }

    public static String getDailyChangeTs() {
        // Returns "" when no change point has been stored.
        return PreferenceUtil.getString(DAILY_CHANGE_TIMEPOINT, "");
    }

    public static void setDailyChangeTs(String value) {
        Logger3.logger.d(TAG, "RoleChange setDailyChangedTs: " + value);
        PreferenceUtil.putString(DAILY_CHANGE_TIMEPOINT, value);
    }

    public static void savePendingRoleChange(@Nullable RoleChangePlan change) {
        // null removes the plan, after which getPendingRoleChange returns "".
        if (change == null) {
            PreferenceUtil.remove(PendingRoleChange);
            Logger3.logger.d(TAG, "savePendingRoleChange: 删除计划");
        } else {
            PreferenceUtil.putString(PendingRoleChange, new Gson().toJson(change));
        }
    }

    public static String getPendingRoleChange() {
        // Returns the Gson JSON of the saved plan, or "" when none exists; callers parse it
        // themselves.
        return PreferenceUtil.getString(PendingRoleChange, "");
    }

    public static void setRoleChgPendingDialogMsg(@Nullable String msg) {
        // null removes the message, so the getter falls back to "".
        if (msg == null) {
            PreferenceUtil.remove(RoleChgPendingDialogMsg);
        } else {
            PreferenceUtil.putString(RoleChgPendingDialogMsg, msg);
        }
    }

    public static String getRoleChgPendingDialogMsg() {
        return PreferenceUtil.getString(RoleChgPendingDialogMsg, "");
    }

    public static void saveLastAvailableRole(@Nullable RoleDetail role) {
        // null removes the stored role, after which getLastAvailableRole returns "".
        if (role == null) {
            PreferenceUtil.remove(LastAvailableRole);
        } else {
            PreferenceUtil.putString(LastAvailableRole, new Gson().toJson(role));
        }
    }

    public static String getLastAvailableRole() {
        return PreferenceUtil.getString(LastAvailableRole, "");
    }

    public static void setRoleKeyCurrentVersion2(int roleId, int version) {
        Logger3.logger.i(TAG, "setRoleKeyCurrentVersion() called with: roleID = [" + roleId + "], version = [" + version + "]");
        // The key carries the role id, for example role 12 writes "ROLE_KEY_CURRENT_VERSION_12",
        // the same key getRoleKeyCurrentVersion reads.
        PreferenceUtil.putInt("ROLE_KEY_CURRENT_VERSION_" + roleId, version);

    }

    public static int getRoleKeyCurrentVersion(int roleId) {
        // Returns 0 for a role whose version has never been saved.
        return PreferenceUtil.getInt("ROLE_KEY_CURRENT_VERSION_" + roleId, 0);

    }

    public static void savePendingWallpaperSetRequest(int roleId, boolean isAuto) {
        try {
            // Only one request is kept, and each call overwrites the previous one; if
            // serialization throws, the exception is logged and nothing is written.
            PreferenceUtil.putString(PENDING_WALLPAPER_SET_REQ, new Gson().toJson(new PendingSetWallpaper(roleId, isAuto)));
        } catch (Exception e) {
            Logger3.logger.e(TAG, "SdkApi savePendingWallpaperSetRequest: ", e);
        }
    }

    @Nullable
    public static PendingSetWallpaper getPendingWallpaperSetRequest() {
        try {
            // A null default separates "no request" from stored text, and malformed JSON makes
            // fromJson throw into the catch, so the method returns null in both cases.
            String s = PreferenceUtil.getString(PENDING_WALLPAPER_SET_REQ, null);
            if (s != null) {
                return new Gson().fromJson(s, PendingSetWallpaper.class);
            }

        } catch (Exception e) {
            Logger3.logger.e(TAG, "SdkApi savePendingWallpaperSetRequest: ", e);
        }
        return null;
    }

    public static void setHolidayResData(String value) {
        PreferenceUtil.putString(holiday_res_data, value);
    }

    @Nullable
    public static String getHolidayResData() {
        // Returns null rather than "" when no holiday data has been stored.
        return PreferenceUtil.getString(holiday_res_data, null);
    }

    public static long getTinkerPatchInstalledVer() {
        // Returns 0 when no installed patch version has been recorded.
        return PreferenceUtil.getLong(TINKER_PATCH_INSTALLED_VER, 0L);
    }

    public static int getCopyThemeFileStatus() {
        // Returns 0 when no copy status has been stored.
        return PreferenceUtil.getInt(copy_theme_file_status, 0);
    }


}
