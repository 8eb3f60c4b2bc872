/*
 * Collects relative endpoint paths for requests to the app's server as string constants, grouped
 * under prefixes such as user/, transform/, push/ and sdk/. The class holds no state beyond these
 * constants. Some of them repeat paths that ServerApi declares in its annotations, such as
 * user/config and user/cancel.
 */
package com.wx.desktop.common.network.http.service;

public final class DynamicServerApiPaths {
    public static final String APP_CONFIG_PATH = "user/config";

    public static final String ASCRIBE_DEVICE_BIND_PATH = "monpod/deviceBind";

    public static final String CHANGE_ROLE_URL_PATH = "user/changeRole";

    public static final String CHECK_RES_VERSION = "user/resVersionList";

    public static final String DATA_UPLOAD_PATH = "user/dataUpload";

    public static final String DELETE_USER = "user/cancel";

    public static final String GET_HOLIDAY_RES_PATH = "transform/holidayRes";

    public static final String GET_WALLPAPER_SEC_KEY = "user/querySecKey";

    public static final String LOG_DATA_PATH = "transform/logData";

    public static final String PING_URL_PATH = "transform/ping";

    public static final String PROMOTION_ACTIVE_PATH = "promotion/active";

    public static final String ROLE_TRIAL_USE_MONTH_CARD_ROLE_PATH = "transform/roleTryChoice";

    /**
     * Private log tag; it is not one of the request paths.
     */
    private static final String TAG = "http:DynamicSvcApi";

    public static final String TRACK_PATH = "data/log/upload";

    public static final String TRANSFORM_CHARGE = "transform/charge";

    public static final String UPDATE_PATCH_STATUS = "patch/updateStatus";

    public static final String UPDATE_PUSH_TOKEN_URL = "push/updateToken";

    public static final String UPLOAD_PHONE_DATA_PATH = "transform/phoneData";

    public static final String USER_CHARGE = "user/charge";

    public static final String USER_MONTH_CARD_INFO_PATH = "transform/roleTryPop";

    public static final String USER_SCRIPT_VERSION = "user/scriptVersion";

    public static final String VERIFY_GOOGLE_PAY = "sdk/google/payVerify";

    /**
     * This is an alias, not a separate endpoint: order creation uses the same transform/charge
     * path as TRANSFORM_CHARGE, so changing that constant moves both.
     */
    public static final String CREATE_ORDER_PATH = TRANSFORM_CHARGE;
}
