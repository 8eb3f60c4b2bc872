/*
 * Builds and keeps the LayoutParams for the pendant's two overlay windows: a non-touchable
 * animation window and a smaller touch window laid over it. initWindowParams is the entry point.
 * It reads the screen size, rejects landscape, scales the spine size and asks PositionManager for
 * saved positions. It then fills animWindowParams before touchWindowParams, because the touch
 * window's fallback position is derived from the animation window's x and y. Both LayoutParams
 * objects are kept and changed in place, and setShowWhenLocked later rewrites their flags and
 * hands them to the widget.
 */
package com.misadex.ipspace.pd.view.helper

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.util.Size
import android.view.Gravity
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
import android.view.WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
import android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
import android.view.WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
import com.misadex.ipspace.pd.R
import com.misadex.ipspace.pd.controller.PendantController
import com.misadex.ipspace.pd.controller.appswitch.AppSwitchHandler
import com.misadex.ipspace.pd.model.bean.Pos
import com.misadex.ipspace.pd.view.pojo.PendantWindowParams
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.exception.CodedException
import logging.Logger3
import app.pendant.PendantUtil

class PendantWindowManager(
    private val windowManager: WindowManager,
    private val context: Context,
    private val controller: PendantController
) {
    /**
     * Assigned only by initWindowParams; reading this or touchViewSize earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var animViewSize: Size
    lateinit var touchViewSize: Size
    /**
     * The screen fields are refreshed at the start of each initWindowParams call and read by both
     * setup methods, so those methods must not run before it.
     */
    private var statusBarHeight = 0
    private var screenWidth //屏幕宽度。
            = 0
    private var screenHeight = 0

    /**
     * The same instance is changed on every setup and flag update rather than replaced.
     */
    var animWindowParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        private set

    var touchWindowParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
        private set

    /**
     * Saved coordinates win when the Pos reports isInited; otherwise the window is placed near the
     * bottom-right corner.
     */
    private fun setupAnimWindowParams(winPos: Pos, params: PendantWindowParams) {
        val type: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE
        val size = params.scaledSize
        val wWidth = size.width
        val wHeight = size.height

        animWindowParams.format = PixelFormat.TRANSLUCENT
        // Includes FLAG_NOT_TOUCHABLE, so touches fall through this window; the touch window omits
        // it. FLAG_SHOW_WHEN_LOCKED is added only when the stored show-when-locked setting is on.
        animWindowParams.flags = flagsFor(
            SpUtils.getShowWhenLocked(),
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
            FLAG_LAYOUT_IN_SCREEN or FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL or FLAG_NOT_TOUCHABLE or FLAG_LAYOUT_NO_LIMITS or FLAG_WATCH_OUTSIDE_TOUCH
        )
        // LEFT|TOP gravity makes x and y absolute offsets from the screen's top-left corner, which
        // all the position math here assumes.
        animWindowParams.gravity = Gravity.LEFT or Gravity.TOP

        animWindowParams.width = wWidth
        animWindowParams.height = wHeight
        animWindowParams.type = type

        if (winPos.isInited) {
            animWindowParams.x = winPos.x
            animWindowParams.y = winPos.y
        } else {
            // Example at 1080x2340 with a 400x600 window and margins of 45 and 60 px: x = 1080 -
            // 400 - 45 = 635 and y = 2340 - 600 - 300 - 60 = 1380, which leaves the window's
            // bottom 360 px above the screen bottom.
            val tW = wWidth / 1
            val tH = wHeight / 2
            val rightMargin = context.resources.getDimensionPixelSize(R.dimen.public_15_dp)
            val topMargin = context.resources.getDimensionPixelSize(R.dimen.public_20_dp)

            // 计算基于底部的绝对坐标，考虑安全距离20dp
            val x = screenWidth - tW - rightMargin
            val y = screenHeight - wHeight - tH - topMargin
            animWindowParams.x = x
            animWindowParams.y = y
        }
    }

    /**
     * Must run after setupAnimWindowParams, since its fallback copies an offset of
     * animWindowParams' current position.
     */
    private fun setupTouchWindowParams(
        context: Context,
        positionManager: PositionManager,
        touchSize: Size,
        animSize: Size,
        dockingState: Int
    ) {
        val type: Int =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE

        touchWindowParams.format = PixelFormat.TRANSLUCENT
        touchWindowParams.flags = flagsFor(
            SpUtils.getShowWhenLocked(),
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
            FLAG_LAYOUT_IN_SCREEN or FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL or FLAG_LAYOUT_NO_LIMITS or FLAG_WATCH_OUTSIDE_TOUCH
        )
        touchWindowParams.gravity = Gravity.LEFT or Gravity.TOP

        touchWindowParams.width = touchSize.getWidth()
        touchWindowParams.height = touchSize.getHeight()
        touchWindowParams.type = type
        // The touch window has its own saved position string, separate from the winXyd used for
        // the animation window.
        val xyd: String = controller.prefs.topWinXy
        val position = positionManager.getPosition(
            context,
            xyd,
            touchSize.getWidth(),
            touchSize.getHeight(),
            screenWidth,
            screenHeight
        )
        Logger3.Companion.d(TAG, "【TOUCH_XYD】initTouchViewWindowParams: xyd=$xyd, winPos =$position")
        if (position.isInited) {
            touchWindowParams.x = position.x
            touchWindowParams.y = position.y
        } else {
            // A 400x600 animation window at (635, 1380) puts the 200x450 touch window at (735,
            // 1455): centred horizontally and starting 75 px below the animation window's top.
            syncTouchToSize(animWindowParams, touchWindowParams, animSize)
        }
    }

    /**
     * mWidth and mHeight are the unscaled spine size. On return, animViewSize, touchViewSize and
     * both LayoutParams agree with the returned params.
     */
    fun initWindowParams(mWidth: Int, mHeight: Int): PendantWindowParams {
        Logger3.Companion.i(TAG, "initWindowParams: " + controller.startOption.roleId)
        val params = PendantWindowParams()
        val positionManager = controller.positionManagerValue

        screenWidth = windowManager.getDefaultDisplay().getWidth(); // 获取屏幕的宽度
        screenHeight = windowManager.getDefaultDisplay().getHeight()
        statusBarHeight = PendantUtil.getKeepBottomHeight(context, screenHeight)
        val scrSize = Size(screenWidth, screenHeight)
        Logger3.Companion.i(
            TAG,
            "initWindowParams  screenSize : " + scrSize + ",是否横屏 : " + (screenWidth > screenHeight)
        )
        //横屏挂件不显示
        if (screenWidth > screenHeight) {
            // Throwing here leaves the sizes and LayoutParams from any earlier call as they were,
            // though the screen fields are already updated. A square screen passes the check.
            throw CodedException(10013, "initWindowParams  判断此时为横屏 不创建挂件 退出!")
        }
        params.spineSize = Size(mWidth, mHeight)
        val winRectWidth = ScaleUtil.scaleWidth(context, params.spineSize.width)
        val winRectHeight = ScaleUtil.scaleHeight(context, params.spineSize.height)
        animViewSize = Size(winRectWidth, winRectHeight)
        // The touch area is half the width and three quarters of the height, truncated; for
        // example, 401x601 gives 200x450.
        touchViewSize = Size(
            ((winRectWidth * 0.5f).toInt()),
            ((winRectHeight * 0.75f).toInt())
        )
        params.scaledSize = animViewSize
        params.touchViewSize = touchViewSize

        val xyd: String = controller.prefs.winXyd
        val position = positionManager.getPosition(
            context, xyd,
            winRectWidth,
            winRectHeight,
            screenWidth,
            screenHeight
        )
        params.animWinPos = position

        // Compares only the saved top-left point with the screen size, not the point plus the
        // window size.
        if (position.x > screenWidth || position.y > screenHeight) {
            //保存的位置信息异常 或者屏幕分辨率改变后 使用系统计算的值
            Logger3.Companion.i(
                TAG,
                "initWindowParams: 保存的位置异常或者屏幕分辨率改变， 使用默认位置。"
            )
            // This is the same empty Pos that getPosition passes as its parse fallback.
            params.animWinPos = Pos()
        }
        Logger3.Companion.i(TAG, "initWindowParams:$params")

        val winPos = params.animWinPos
        setupAnimWindowParams(winPos, params)

        val touchSize = params.touchViewSize
        val animSize = params.scaledSize
        setupTouchWindowParams(
            context,
            positionManager,
            touchSize,
            animSize,
            params.animWinPos.dockingState
        )

        return params
    }

    /**
     * Does nothing while no spine widget exists. Otherwise it rebuilds both flag sets from their
     * base values, so any other flag set on these params in the meantime is dropped. It then
     * pushes the touch params before the anim params.
     */
    fun setShowWhenLocked(isShow: Boolean) {
        if (controller.viewManager.spineWidget != null) {
            Logger3.Companion.i(TAG, "setShowWhenLocked  isShow : $isShow")
            animWindowParams.flags = flagsFor(
                isShow, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                FLAG_LAYOUT_IN_SCREEN or FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL or FLAG_NOT_TOUCHABLE or FLAG_LAYOUT_NO_LIMITS or FLAG_WATCH_OUTSIDE_TOUCH
            )
            touchWindowParams.flags = flagsFor(
                isShow, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                FLAG_LAYOUT_IN_SCREEN or FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL or FLAG_LAYOUT_NO_LIMITS or FLAG_WATCH_OUTSIDE_TOUCH
            )

            Logger3.Companion.i(
                TAG,
                "setShowWhenLocked  smallWindowParams.flags : " + animWindowParams.flags
            )

            controller.viewManager.spineWidget?.setTouchWindowParams(touchWindowParams)
            controller.viewManager.spineWidget?.setAnimWindowParams(animWindowParams)
        }
    }

    // 条件成立时在基础 flags 上追加 flag
    private fun flagsFor(enableCond: Boolean, flag: Int, baseFlags: Int): Int {
        // Because the result is assigned rather than OR-ed, calling with false also clears a flag
        // set earlier.
        return if (enableCond) baseFlags or flag else baseFlags
    }

    companion object {
        private const val TAG = "FloatWindowMgr"

        /**
         * 同步触摸窗口位置
         *
         * @param animParams  挂件窗口参数
         * @param touchParams 触摸窗口参数
         * @param width       挂件窗口宽度
         * @param height      挂件窗口高度
         */
        @JvmStatic
        fun syncTouchPosition(
            animParams: WindowManager.LayoutParams,
            touchParams: WindowManager.LayoutParams, width: Int, height: Int
        ) {
            // Integer division truncates the offsets; for example, width 401 gives 100 and height
            // 601 gives 75.
            touchParams.x = touchX(animParams, width)
            touchParams.y = touchY(animParams, height)
        }

        fun syncTouchToSize(
            animParams: WindowManager.LayoutParams,
            touchParams: WindowManager.LayoutParams, animWinSize: Size
        ) {
            syncTouchPosition(
                animParams,
                touchParams,
                animWinSize.width,
                animWinSize.height
            )
        }

        /**
         * 创建默认窗口参数
         * 包括类型、标志、宽度、高度等属性
         *
         * @return 默认窗口参数
         */
        @JvmStatic
        fun createDefaultWindowParams(): WindowManager.LayoutParams {
            val type =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_PHONE

            // Unlike the pendant params, these wrap content and omit FLAG_WATCH_OUTSIDE_TOUCH. The
            // lock-screen flag follows AppSwitchHandler.canShowOnPictorial rather than the stored
            // setting.
            val winParams = WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                FLAG_LAYOUT_IN_SCREEN or FLAG_NOT_FOCUSABLE or FLAG_NOT_TOUCH_MODAL or FLAG_NOT_TOUCHABLE or FLAG_LAYOUT_NO_LIMITS,
                PixelFormat.TRANSLUCENT
            )
            if (AppSwitchHandler.canShowOnPictorial()) {
                Logger3.Companion.i(TAG, "getDefaultSystemWindowParams add FLAG_SHOW_WHEN_LOCKED ")
                winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            }
            winParams.gravity = Gravity.LEFT or Gravity.TOP
            return winParams
        }

        /**
         * 计算触摸窗口的X坐标
         *
         * @param animParams      挂件窗口参数
         * @param drawerViewWidth 绘制视图宽度
         * @return 触摸窗口的X坐标
         */
        @JvmStatic
        fun touchX(animParams: WindowManager.LayoutParams, drawerViewWidth: Int): Int {
            // A quarter-width offset centres a half-width touch window over the animation window.
            return animParams.x + drawerViewWidth / 4
        }

        /**
         * 计算触摸窗口的Y坐标
         *
         * @param animParams       挂件窗口参数
         * @param drawerViewHeight 绘制视图高度
         * @return 触摸窗口的Y坐标
         */
        @JvmStatic
        fun touchY(animParams: WindowManager.LayoutParams, drawerViewHeight: Int): Int {
            // With a three-quarter-height touch window, this eighth-height offset leaves an eighth
            // of the animation height free below it as well.
            return animParams.y + drawerViewHeight / 8
        }
    }
}
