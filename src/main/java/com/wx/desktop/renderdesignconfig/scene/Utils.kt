/*
 * Stateless helpers for scene config. They build resource paths from ResManager and turn comma-
 * and pipe-separated config strings into random ints and points. They also join ids with '&' into
 * scene, slot and content keys, and scale values by 1000. The random helpers share randomInt,
 * whose bounds are inclusive.
 */
package com.wx.desktop.renderdesignconfig.scene

import android.util.Log
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import app.util.StringUtil
import java.util.Date
import java.util.Random

object Utils {
    fun getContentPath(fileName: String): String {
        return ResManager.getResPath() + fileName
    }

    fun getAssetPath(fileName: String): String {
        return ResManager.getBasePath() + fileName
    }

    private var TAG: String = "Utils"

    /**
     * Returns true when the path does not contain this app's package name. An empty name returns
     * false.
     */
    fun isExternalPackage(fileName: String): Boolean {
        if (StringUtil.isEmpty(fileName)) {
            return false
        }
        return !fileName.contains(ContextUtil.getContext().packageName)
    }

    /**
     * Takes "min,max" with both ends inclusive, so "2,5" yields 2 to 5. An empty string yields 0,
     * and a single value throws.
     */
    fun randomFromRange(range: String): Int {
        if (StringUtil.isEmpty(range)) {
            return 0
        }
        val (min, max) = range.split(",")
        return randomInt(min.toInt(), max.toInt())
    }

    /**
     * Takes "x,y|x,y|..." and picks one pair at random. For example, "1,2|3,4" yields (1,2) or
     * (3,4), and empty yields (0,0).
     */
    fun parsePoint(pos: String): Point2F {
        if (StringUtil.isEmpty(pos)) {
            return Point2F(0f, 0f)
        }
        val points = pos.split("|")
        val point = points[randomInt(0, points.size - 1)]
        val (x, y) = point.split(",")
        return Point2F(x.toFloat(), y.toFloat())
    }

    class Point2F(var x: Float, var y: Float)

    /**
     * For example, (2,5) computes nextInt(4) + 2, which gives 2..5. If max < min, it logs a stack
     * trace and returns min.
     */
    fun randomInt(min: Int, max: Int): Int {
        val random = Random()
        if (max < min) {
            Logger3.e(TAG, Log.getStackTraceString(Throwable("log trace")))
            return min
        }
        return random.nextInt((max - min) + 1) + min
    }

    fun intToString(value: Int): String {
        return "" + value
    }

    fun todayStartMills(): Long {
        val date = Date()
        // Cuts the current epoch millis down to a multiple of 86400000, then subtracts 28800000
        // from that.
        val day = date.time - date.time % 86400000
        return day - 28800000
    }

    /**
     * This cast is unchecked, so a wrong T fails where the result is used, not here.
     */
    fun <T : Any> cast(obj: Any): T {
        return obj as T
    }

    fun buildOrderKey(sceneID: Int, order: Int) : String {
        return "" + sceneID + "&" + order
    }

    fun buildSceneKey(sceneID: Int, order: Int, index: Int): String {
        return "" + sceneID + "&" + order + "&" + index
    }

    fun appendKeyIndex(changeKey: String, contentId: Int): String {
        return "$changeKey&$contentId"
    }

    fun appendKeyIndices(changeKey: String, changeId: Int, index: Int): String {
        return "$changeKey&$changeId&$index"
    }

    fun appendKeyId(changeKey: String, changeID: String, contentId: Int): String {
        return "$changeKey&$changeID&$contentId"
    }

    fun parseScaledInt(value: String): Int {
        return toScaledInt(value.toFloat())
    }

    /**
     * Truncates toward zero. For example, 1.25 gives 1250 and 0.0015 gives 1.
     */
    fun toScaledInt(value: Float): Int {
        return (1000F * value).toInt()
    }

    fun scaleInt(value: Int): Int {
        return (1000 * value)
    }

}
