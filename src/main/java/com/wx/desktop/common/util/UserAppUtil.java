/*
 * Reads the role id from the stored user app JSON as text, in contrast to SpUtils.getRoleId, which
 * returns an int.
 */
package com.wx.desktop.common.util;

import android.text.TextUtils;

import logging.Logger3;

import org.json.JSONObject;

public class UserAppUtil {

    /**
     * Returns "" when the info is empty, lacks roleID or fails to parse, and otherwise the value's
     * text, so 12 gives "12". A result of "" or "0" is logged as a warning but is still returned.
     */
    public static String getRoleId() {
        String info = SpUtils.getUserAppInfo();
        String roleId = "";
        try {
            if (!TextUtils.isEmpty(info)) {
                JSONObject json = new JSONObject(info);
                if (json.has("roleID")) {
                    roleId = json.get("roleID").toString();
                }
            }
        } catch (Exception e) {
            Logger3.logger.e("UserApp", "getRoleId", e);
        }
        if (TextUtils.isEmpty(roleId) || roleId.equals("0")) {
            Logger3.logger.w("UserApp", "getRoleId info " + "  无角色ID " + info + " ,roleId : " + roleId);
        }
        Logger3.logger.i("UserApp", "getRoleId info  " + info + " ,roleId : " + roleId);
        return roleId;
    }



}
