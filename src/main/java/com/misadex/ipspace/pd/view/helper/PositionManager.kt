/*
 * Keeps the pendant's two saved window positions as strings in UserPendantPref: winXyd for the
 * animation window and topWinXy for the touch window. getPosition parses such strings into Pos for
 * PendantWindowManager. checkScreenChange clears both strings for users who are not activated. For
 * activated users it rescales them when a portrait screen's width differs from the size recorded
 * in SpUtils.
 */
package com.misadex.ipspace.pd.view.helper

import android.content.Context
import android.text.TextUtils
import android.util.Size
import com.misadex.ipspace.pd.model.CommonPendantPref
import com.misadex.ipspace.pd.model.UserPendantPref
import com.misadex.ipspace.pd.model.bean.Pos
import com.wx.desktop.common.util.SpUtils
import logging.Logger3

class PositionManager(
    private val context: Context,
    private val userCommonPendantPref: CommonPendantPref,
    private val pendantPref: UserPendantPref
) {
    /**
     * Null, zero or negative dimensions count as invalid, which also keeps the later scale
     * divisions away from zero.
     */
    private fun isValidSize(size: Size?): Boolean {
        return size != null && size.width > 0 && size.height > 0
    }

    private fun handleScreenChange(context: Context) {
        // 首先检查当前屏幕分辨率是否发生变化
        val scrSize = SpUtils.getScrSize()
        Logger3.Companion.d(TAG, "createSmallWindow: ScreenChange oldScrSize=$scrSize")
        if (scrSize == null || !isValidSize(scrSize)) {
            return
        }

        val dm = context.resources.displayMetrics
        val newScrSize = Size(dm.widthPixels, dm.heightPixels)
        if (scrSize == newScrSize) {
            return
        }

        // Rescales only when the old and new sizes are both portrait and the width differs; a
        // height-only change or a switch to landscape leaves the saved strings as they are.
        if (scrSize.width < scrSize.height && newScrSize.width < newScrSize.height && scrSize.width != newScrSize.width) {
            Logger3.Companion.d(TAG, "createSmallWindow: ScreenChange  newScrSize=$newScrSize")
            rescaleSavedCoordinates(scrSize, newScrSize)
        }
    }

    private fun resetSavedPosition() {
        pendantPref.winXyd = ""
        pendantPref.topWinXy = ""
    }

    private fun rescaleSavedCoordinates(
        scrSize: Size, newScrSize: Size
    ) {
        try {
            // Example: going from 1080x2340 to 1440x3120 gives scales of about 1.333, so a saved x
            // of 600 becomes 800; results are truncated to Int.
            val xScale = newScrSize.width / ((scrSize.width) * 1.0f)
            val yScale = newScrSize.height / ((scrSize.height) * 1.0f)
            Logger3.Companion.d(TAG, "updateSavedCoordinates: xScale=$xScale,yScale=$yScale")

            // 按比例更新存储的坐标
            // winXYD
            val winPosStr = pendantPref.winXyd
            // An empty winXyd returns before topWinXy is read, so the touch position is not
            // rescaled either.
            if (TextUtils.isEmpty(winPosStr)) {
                Logger3.Companion.w(TAG, "updateSavedCoordinates: winXYH is empty.")
                return
            }
            Logger3.Companion.d(TAG, "updateSavedCoordinates: winPosStr=$winPosStr")
            val winPos = Pos.parse(winPosStr)
            winPos.x = (winPos.x * xScale).toInt()
            winPos.y = (winPos.y * yScale).toInt()
            val scaledWPos = winPos.toString()
            Logger3.Companion.d(TAG, "updateSavedCoordinates: scaled winPosStr=$scaledWPos")
            pendantPref.winXyd = scaledWPos

            // topXYD
            val topXyd: String = pendantPref.topWinXy
            Logger3.Companion.d(TAG, "updateSavedCoordinates: topXyd=$topXyd")
            val topPoint = Pos.parse(topXyd)
            topPoint.x = (topPoint.x * xScale).toInt()
            topPoint.y = (topPoint.y * yScale).toInt()
            val scaledTopXyd = topPoint.toString()
            Logger3.Companion.d(TAG, "updateSavedCoordinates: scaled topXyd=$scaledTopXyd")
            pendantPref.topWinXy = scaledTopXyd

        } catch (e: Exception) {
            Logger3.Companion.e(TAG, "updateSavedCoordinates: ", e)
        }
    }

    fun getPosition(
        context: Context, savedPosition: String, width: Int, height: Int, screenWidth: Int, screenHeight: Int,
    ): Pos {
        if (savedPosition.isEmpty()) {
            Logger3.Companion.i(TAG, "getPosition : savedPosition is empty")
        }
        // The result comes from parsing savedPosition alone, with a new Pos() as the fallback; an
        // empty string is only logged before parsing.
        val pos = Pos.parse(savedPosition, Pos())

        Logger3.Companion.i(TAG, "getPosition: $pos")
        return pos
    }

    fun clearSavedPosition() {
        //清理坐标值
        pendantPref.winXyd = ""
        pendantPref.topWinXy = ""
    }

    /**
     * Stored as given; getPosition parses it later, so it must be in a form Pos.parse reads.
     */
    fun setTopPoint(xyStr: String) {
        pendantPref.topWinXy = xyStr
    }

    fun setWinPosition(xyStr: String) {
        pendantPref.winXyd = xyStr
    }

    fun checkScreenChange() {
        // Users who are not activated lose both saved positions on every call.
        if (!pendantPref.isActivate) {
            // 未激活用户, 清理坐标值
            resetSavedPosition()
        } else {
            // 激活用户, 需要检查分辨率变更
            handleScreenChange(context)
        }
    }

    companion object {
        private const val TAG = "PositionManager"
    }
}
