/*
 * Converts a design-size value to pixels by dividing by 3, multiplying by display density and
 * rounding. For example, 300 at density 2.0 gives 200. The three methods are identical apart from
 * their logging.
 */
package com.misadex.ipspace.pd.view.helper;

import android.content.Context;

import logging.Logger2;

public class ScaleUtil {
    // 根据密度scale 缩放
    public static int scaleHeight(Context context, int height) {
        //屏幕密度比例指的是该设备像素点与标准（160dpi）设备的比例。
        float scale = context.getResources().getDisplayMetrics().density;
        // Math.round on a float returns an int. For example, 100 at density 2.75 gives 91.67,
        // which rounds to 92.
        double v = Math.round(height / 3f * scale);
        Logger2.log.i("ScaleUtil", "scaleWH  scale " + scale + ", height=" + height + ", 缩放后-高: " + v);

        return (int) v;
    }

    // 根据密度scale 缩放
    public static int scaleRadius(Context context, int radius) {
        //屏幕密度比例指的是该设备像素点与标准（160dpi）设备的比例。
        float scale = context.getResources().getDisplayMetrics().density;
        double v = Math.round(radius / 3f * scale);
        Logger2.log.d("ScaleUtil", "scaleRadius  scale   " + scale + "   " + radius + "  -radius  " + v);
        return (int) v;
    }

    // 根据密度scale 缩放
    public static int scaleWidth(Context context, int width) {
        //屏幕密度比例指的是该设备像素点与标准（160dpi）设备的比例。
        float scale = context.getResources().getDisplayMetrics().density;
        double v = Math.round(width / 3f * scale);
        Logger2.log.i("ScaleUtil", "scaleW  scale   " + scale + ",width=" + width + ",缩放后-宽:" + v);
        return (int) v;
    }
}
