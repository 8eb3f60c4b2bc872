/*
 * Reads a role's resource version numbers, preferring a text file in the role's folder under the
 * external resource directory and falling back to the values kept in ConfigSpUtils.
 */
package com.wx.desktop.renderdesignconfig.model;

import com.wx.desktop.common.util.ConfigSpUtils;
import com.wx.desktop.renderdesignconfig.scene.ResManager;

import app.util.FileUtils;

import logging.Logger3;

//资源版本信息
public class VersionData {
    private static final String TAG = "VersionData";

    public static int getFirstVersion(int roleId) {
        String externalDir = ResManager.INSTANCE.getExternalDir();
        // For an external dir "/res" and role 3, the files read are "/res/3/res1.version" and
        // "/res/3/res2.version".
        String versionPath = externalDir + "/" + roleId + "/";
        try {
            String versionContent = FileUtils.readText(versionPath + "res1.version");
            if (versionContent != null) {
                // The text is trimmed so a trailing newline still parses. A read error or
                // non-numeric text is logged, and a null read falls through, both ending in the
                // stored value.
                return Integer.parseInt(versionContent.trim());
            }
        } catch (Exception e) {
            Logger3.logger.e(TAG, "getFirstVersion: ", e);
        }

        return ConfigSpUtils.getResVersion1(roleId);
    }

    public static int getSecondVersion(int roleId) {
        String externalDir = ResManager.INSTANCE.getExternalDir();
        String versionPath = externalDir + "/" + roleId + "/";
        try {
            String versionContent = FileUtils.readText(versionPath + "res2.version");
            if (versionContent != null) {
                return Integer.parseInt(versionContent.trim());
            }
        } catch (Exception e) {
            Logger3.logger.e(TAG, "getSecondVersion: ", e);
        }

        return ConfigSpUtils.getResVersion2(roleId);
    }


    /**
     * A second resource counts as present only when its version is above 0, so a stored or file
     * value of 0 means absent.
     */
    public static boolean isHaveSecondRes(int roleId) {
        int nHaveSecondRes = VersionData.getSecondVersion(roleId);
        Logger3.logger.d(TAG, "isHaveSecondRes:" + nHaveSecondRes + ",roleid=" + roleId);
        return nHaveSecondRes > 0;
    }
}
