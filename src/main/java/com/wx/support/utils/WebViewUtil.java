/*
 * Sets the X5 WebView data directory suffix on Android 9 (API 28) and newer, does nothing on older
 * versions, and logs any exception instead of rethrowing it.
 */
package com.wx.support.utils;

import android.os.Build;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;

public class WebViewUtil {
    public static void setDataDirectorySuffix(String suffix) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(suffix);
            }
        }catch (Exception e) {
            Log.e("WebViewUtil", "setDataDirectorySuffix is = " + e.getMessage());
        }
    }
}
