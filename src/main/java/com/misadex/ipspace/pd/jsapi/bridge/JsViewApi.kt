/*
 * Exposes the on-screen pendant view to JavaScript running in a V8 runtime. register binds this
 * object into V8, and registerMethods lists the members that scripts may call. Each call finds the
 * view through a chain of properties: the manager's controller, then its spineWidget, then that
 * widget's spineViewManager. A missing link logs an error and yields null, so calls that change
 * the view do nothing, and getters return defaults such as 0, false, "", -1 or [0, 0]. Changes go
 * through the manager's applyViewChanges, runMainBlocking or coroutineScope. Callbacks into JS
 * look up a script object by a token string and release every V8 handle they create.
 */
package com.misadex.ipspace.pd.jsapi.bridge

import android.graphics.Point
import android.text.TextUtils
import androidx.annotation.Keep
import listener.AnimationCallback
import listener.SpineEventCallback
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.misadex.ipspace.pd.controller.PendantController
import com.misadex.ipspace.pd.controller.PendantManager
import com.misadex.ipspace.pd.jsapi.bridge.api.IJsNative
import com.misadex.ipspace.pd.jsapi.bridge.api.registerJsNative
import com.misadex.ipspace.pd.jsapi.bridge.dto.CreateViewCfg
import com.misadex.ipspace.pd.jsapi.bridge.dto.PendantAnimation
import com.misadex.ipspace.pd.view.SpineViewManager
import com.misadex.ipspace.pd.view.widget.PendantView
import com.misadex.ipspace.pd.view.pojo.SpineResConfigBean
import com.google.gson.Gson
import com.wx.desktop.common.ini.bean.IniCatapult
import com.wx.desktop.common.track.Tracker
import com.wx.desktop.common.util.UserAppUtil
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import logging.Logger3
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "JsViewApi"

@Keep
class JsViewApi(
    internal val manager: PendantManager,
    private val v8: V8
) : IJsNative {
    /**
     * Built on first use and then reused by the methods that parse JSON arguments with it.
     */
    internal val gson by lazy { Gson() }

    companion object {
        /**
         * Builds the bridge for this runtime and registers it under the name "JsViewApi".
         */
        fun register(v8: V8, pendantManager: PendantManager) {
            registerJsNative(v8, JsViewApi(pendantManager, v8), "JsViewApi")
        }
    }

    //region 私有帮助方法
    internal inline val controller: PendantController? get() = manager.pendantController ?: run {
        // These getters are inline and have no backing field, so every access walks the chain
        // again and sees the view as it is now. A missing controller therefore logs once for each
        // level that depends on it.
        Logger3.e("JsViewApi", "get PendantController is null")
        null
    }

    /**
     * With no controller, this logs its own error after the controller error, so one access can
     * produce two log lines.
     */
    internal inline val pendantView: PendantView? get() = controller?.viewManager?.spineWidget ?: run {
        Logger3.e("JsViewApi", "get PendantView is null")
        null
    }

    /**
     * A missing controller produces three error lines here: controller, view and spine manager.
     */
    internal inline val spineViewManager: SpineViewManager? get() = pendantView?.spineViewManager ?: run {
        Logger3.e("JsViewApi", "get SpineViewManager is null")
        null
    }

    //endregion

    fun playOverlayAnimation(animName: String, type: Int, loop: Int) {
        // isBlank also rejects names made only of whitespace, and the method returns before the
        // view is looked up.
        if (animName.isBlank()) {
            Logger3.e("JsViewApi", "playOverlayAnimation with no animName")
            return
        }
        // overlaySpinesMgr is nullable too, so a view without an overlay manager ignores the
        // request without logging.
        pendantView?.overlaySpinesMgr?.playPublicAnimation(animName, type, loop)
    }

    fun setOverlayAnimOffset(type: Int, x: Int, y: Int) {
        pendantView?.overlaySpinesMgr?.setOffset(type, x, y)
    }

    fun closeOverlayAnim(type: Int) {
        pendantView?.overlaySpinesMgr?.closeOverlayByType(type)
    }

    fun addOverlaySpineResource(
        configBeanJson: String,
        override: Int,
        animName: String
    ): Boolean {
        // The result is filled in by the block that the manager runs before returning.
        var success = false
        manager.runMainBlocking {
            // The JSON is parsed inside the block. "== true" turns both a missing view and a null
            // result into false for JS.
            success = pendantView?.tryCheckAnimOverlay(gson.fromJson(configBeanJson, SpineResConfigBean::class.java), override, animName) == true
        }
        return success
    }

    /**
     * Returns to JS at once, and the bubble is shown later in the manager's scope. Note that
     * showBubbleTask takes the image path before the listener id, the reverse of this method's
     * order.
     */
    fun showBubble(boxBeanJson: String, duration: Int, listenerId: String, publicImageResPath: String) {
        manager.coroutineScope.launch {
            showBubbleTask(boxBeanJson, duration, publicImageResPath, listenerId)
        }
    }

    /**
     * Builds the "pendant_pop" tracking event from the bubble JSON. Text comes from "txt", or from
     * "msg" when "txt" is empty or missing. Example: btnTxt1 "OK" and btnTxt2 "No" give "OK;No",
     * while only "OK" gives "OK" with no separator. optString yields "" and optInt yields 0 for
     * missing keys.
     */
    internal fun trackBubbleShowEvent(boxBeanJson: String) {
        val tracker = Tracker
        // toMutableMap copies the base view params so the extra keys can be added.
        val params = tracker.viewParams("empty").toMutableMap()
        try {
            val jsonObject = JSONObject(boxBeanJson)
            val text = jsonObject.optString("txt").takeIf { it.isNotEmpty() }
                ?: jsonObject.optString("msg")
            val btnTxt1 = jsonObject.optString("btnTxt1")
            val btnTxt2 = jsonObject.optString("btnTxt2")
            val btnText = if (!TextUtils.isEmpty(btnTxt1) && !TextUtils.isEmpty(btnTxt2)) {
                "$btnTxt1;$btnTxt2"
            } else "$btnTxt1$btnTxt2"
            params.put("roleId", UserAppUtil.getRoleId())
            params.put("text", text)
            params.put("popType", jsonObject.optInt("boxType"))
            params.put("popId", jsonObject.optInt("showId"))
            params.put("btnText", btnText)
            // The "playId" parameter is read from the JSON key "planId".
            params.put("playId", jsonObject.optInt("planId"))
            params.put("playChain", jsonObject.optString("playChain"))
            tracker.trackEvent("gua", "interactApp", "pendant_pop", params)
        } catch (e: JSONException) {
            // Only malformed JSON reaches here; in that case no event is tracked.
            Logger3.e("JsViewApi", "trackBubbleShowEvent", e)
        }
    }

    /**
     * Returns at once. Closing happens in the launched coroutine through applyViewChanges and is
     * given this bridge explicitly.
     */
    fun closeBubble(reason: Int) {
        manager.coroutineScope.launch {
            manager.applyViewChanges {
                closeBubbleBoxes(this@JsViewApi, reason)
            }
        }
    }

    /**
     * Expression body: JS receives whatever applyViewChanges returns for the block.
     */
    fun setPosition(x: Int, y: Int) = manager.applyViewChanges {
        pendantView?.moveToPoint(x, y)
    }

    fun setCurrentAnimation(animation: String) = manager.applyViewChanges {
        pendantView?.currentAnimation = animation
    }

    fun setCurrentAnimationAndFacing(facing: Int, animation: String) = manager.applyViewChanges {
        pendantView?.setCurrentAnimationAndFacing(facing, animation)
    }

    fun initPendantView(createViewCfg: String) {
        // runBlocking holds the calling JS thread until the block completes. A parse failure from
        // Gson is thrown out of this call.
        runBlocking {
            val cfg = gson.fromJson(createViewCfg, CreateViewCfg::class.java)
            controller?.createView(cfg)
        }
    }

    /**
     * Returns 0 when there is no view.
     */
    fun getAnimLayerHeight(): Int = pendantView?.animLayerHeight ?: 0

    /**
     * Asks the view to parse the offset string into ints. Example: with no view, or if parsing
     * throws, JS receives [0, 0].
     */
    fun getOffsetArray(offset: String): V8Array {
        return try {
            val array: IntArray = (pendantView?.parseOffsetArray(offset)) ?: intArrayOf(0, 0)
            Logger3.d("JsViewApi", "getOffsetArray: $array")
            V8Array(v8).apply { array.forEach { push(it) } }
        } catch (e: Exception) {
            Logger3.e("JsViewApi", "getOffsetArray error : ", e)
            V8Array(v8).push(0).push(0)
        }
    }

    fun getPendantViewSize(): V8Array {
        return try {
            // viewSize is pushed element by element, so JS receives as many numbers as the view
            // returns; with no view it gets [0, 0].
            val array: IntArray = (pendantView?.viewSize) ?: intArrayOf(0, 0)
            Logger3.d("JsViewApi", "getPendantViewSize : $array")
            V8Array(v8).apply { array.forEach { push(it) } }
        } catch (e: Exception) {
            Logger3.e("JsViewApi", "getPendantViewSize error : ", e)
            V8Array(v8).push(0).push(0)
        }
    }

    fun getAnimWindowParams(): V8Array {
        return try {
            // Only the x and y of the window params reach JS; with no view both are 0.
            val params = pendantView?.animWindowParams
            Logger3.d("JsViewApi", "getAnimWindowParams : $params")
            if (params == null) {
                V8Array(v8).push(0).push(0)
            } else {
                V8Array(v8).push(params.x).push(params.y)
            }
        } catch (e: Exception) {
            Logger3.e("JsViewApi", "getAnimWindowParams error : ", e)
            V8Array(v8).push(0).push(0)
        }
    }

    /**
     * "" when there is no view, so JS can't tell that apart from an empty animation name.
     */
    fun getCurrentAnimation(): String = pendantView?.currentAnimation ?: ""

    fun checkAnimationExists(name: String) = pendantView?.checkAnimationExists(name) ?: false

    fun getPendantViewCenterPoint(): String {
        val point = pendantView?.touchViewCenter
        // android.graphics.Point() starts at 0,0, so with no view Gson produces {"x":0,"y":0}.
        return if (point != null) gson.toJson(point) else gson.toJson(Point())
    }

    fun getPendantIsActivating(): Boolean = pendantView?.isActivating ?: false

    fun setPendantIsActivating(process: Boolean) {
        pendantView?.isActivating = process
    }

    /**
     * Answers with the view's isSpineLoaded flag, or false when there is no view.
     */
    fun haveNonCompleteCallback(): Boolean = pendantView?.isSpineLoaded ?: false

    fun showSatelliteMenu(menuContentBean: String?, pendantType: String, paramsJson: String) {
        // Launched in the manager's scope; JS gets no result or error from showing the menu.
        manager.coroutineScope.launch {
            showSatelliteMenuTask(menuContentBean, pendantType, paramsJson)
        }
    }

    fun initTouchLayoutOffset() {
        pendantView?.initDefaultPositions()
    }

    fun afterInitFinishAction() = manager.applyViewChanges {
        spineViewManager?.afterInitFinish()
    }

    /**
     * These calls go through runMainBlocking instead of applyViewChanges, and the block's value is
     * what JS receives.
     */
    fun exitFromDockingState() = manager.runMainBlocking {
        pendantView?.exitFormDockingState()
    }
    fun keepSideOnLowPer() = manager.applyViewChanges {
        pendantView?.keepSideOnLowPower()
    }
    fun updateWindowPositionOnLowPower() = manager.runMainBlocking {
        pendantView?.updateWindowPositionOnLowPower()
    }
    /**
     * Returns -1 when no view is available.
     */
    fun getDockingState(): Int = pendantView?.dockingState ?: -1

    fun setDockingState(dockingState: Int){
        pendantView?.dockingState = dockingState
    }

    fun goBackInitialPositionByForceGuide() = manager.applyViewChanges {
        pendantView?.goBackInitialPosition()
    }

    fun dockingToSideWithoutAnim(targetSide: Int) = manager.runMainBlocking {
        pendantView?.dockingToNearSideWithoutAnim(targetSide)
    }

    fun dockingToNearEdge() {
        // Runs inside the manager's coroutine scope, not through applyViewChanges.
        manager.coroutineScope.launch {
            pendantView?.dockingToNearEdge()
        }
    }
    fun setupIniCatapult(iniCatapultJson: String) {
        //region 配置加农炮
        Logger3.i("JsViewApi", "setupIniCatapult() called with: iniCatapultJson = $iniCatapultJson")
        // The catch takes any Throwable, from parsing or from setIniCatapult, so the failure is
        // logged and never reaches JS.
        try {
            val iniCatapult = Gson().fromJson(iniCatapultJson, IniCatapult::class.java)
            pendantView?.setIniCatapult(iniCatapult)
        } catch (e: Throwable) {
            Logger3.e("JsViewApi", "setupIniCatapult: ", e)
        }
        //endregion
    }

    fun changePendantVisible(isShow: Boolean) {
        // Launched, so the visibility change happens after this call returns.
        manager.coroutineScope.launch {
            applyPendantVisible(this@JsViewApi, isShow)
        }
    }

    fun printPendantPosition() {
        pendantView?.printPosition()
    }

    /**
     * Compared with 0, the value of View.VISIBLE. A missing view gives null, and null == 0 is
     * false.
     */
    fun viewsVisibility() = pendantView?.viewsVisibility == 0

    fun setScalingFactor(scaleFactor: Double) {
        // JS numbers arrive as Double and are narrowed to Float for the spine manager.
        spineViewManager?.setScalingFactor(scaleFactor.toFloat())
    }
    fun setRotateAngle(rotateAngle: Double) {
        spineViewManager?.setRotatingAngle(rotateAngle.toFloat())
    }
    fun setIsScale(status: Boolean){
        spineViewManager?.onRotatingChanged(status)
    }
    fun setIsRotate(status: Boolean, isRight: Boolean) {
        spineViewManager?.setIsRotating(status, isRight)
    }
    fun showGuideView() = manager.applyViewChanges {
        pendantView?.showGuideView()
    }
    fun removeGuideView() = manager.applyViewChanges {
        pendantView?.dismissHelperView()
    }
    /**
     * True only when a view exists and its isSatelliteMenuNotShowing is false; with no view, null
     * == false gives false.
     */
    fun isSatelliteMenuShowing() = pendantView?.isSatelliteMenuNotShowing == false

    /**
     * False when there is no view or no overlay manager.
     */
    fun isOverlayAnimationShowing() = pendantView?.overlaySpinesMgr?.isAnyPlaying() ?: false

    fun checkActivationBeforeDockingState(value: Boolean) = manager.applyViewChanges {
        pendantView?.checkActivationBeforeDockingState(value)
    }
    /**
     * False when there is no view.
     */
    fun getPendantViewIsMoving() = pendantView?.isMoving ?: false

    fun setCurAnimationCBack(animName: String, animToken: String?){
        // A null token means the animation plays with no JS notification. Otherwise the callback
        // looks up the script object named by the token and calls its "call0" with the callback's
        // value as the single argument.
        val callback = if (animToken != null) AnimationCallback {
            manager.applyViewChanges {
                val target = v8.getObject(animToken)
                val args = V8Array(v8).push(it)
                try {
                    target?.executeVoidFunction("call0", args)
                } finally {
                    args.release()
                    target?.release()
                }
            }
        } else null
        pendantView?.playAnimationWithCallback(animName,callback)
    }

    fun setAnimationListenerCb(animToken: String?,animationName: String) {
        // Unlike setCurAnimationCBack, "call0" is invoked here with an empty argument array.
        val spineEventCallback = if (animToken != null) SpineEventCallback {
            manager.applyViewChanges {
                val target = v8.getObject(animToken)
                val args = V8Array(v8)
                try {
                    target.executeVoidFunction("call0", args)
                } finally {
                    args.release()
                    target?.release()
                }
            }
        } else null
        pendantView?.setAnimationListenerCb(spineEventCallback,animationName)
    }
    fun setAnimationCompleteListener(cb: String?) {
        // This callback invokes "call" on the object rather than "call0", with no arguments. A
        // null cb clears the view's listener.
        val animationCallback = if (cb != null) AnimationCallback {
            manager.applyViewChanges {
                val target = v8.getObject(cb)
                val args = V8Array(v8)
                try {
                    target?.executeVoidFunction("call", args)
                } finally {
                    args.release()
                    target?.release()
                }
            }
        } else null
        pendantView?.setAnimationCompleteListener(animationCallback)
    }
    fun startRotating(
        paramJson: String,
        isRight: Boolean,
        funName: String?
    ) {
        // The try covers parsing and starting the rotation. The completion block runs later,
        // outside it, and calls the global function named funName with no arguments, if one was
        // given.
        try {
            val animation = Gson().fromJson(paramJson, PendantAnimation::class.java)
            spineViewManager?.startRotating(animation, isRight) {
                funName?.let { v8.executeVoidFunction(it, null) }
            }
        } catch (e: Exception) {
            Logger3.e("JsViewApi", "startRotating error", e)
        }
    }

    fun startScaling(paramJson: String, funName: String?) {
        // Works like startRotating: the named global function is called when scaling completes.
        try {
            val animation = Gson().fromJson(paramJson, PendantAnimation::class.java)
            spineViewManager?.startScaling(animation) {
                funName?.let { v8.executeVoidFunction(it, null) }
            }
        } catch (e: Exception) {
            Logger3.e("JsViewApi", "startScaling error", e)
        }
    }

    fun cancelRotating(){
        // Does nothing when any link in the lookup chain is missing.
        spineViewManager?.cancelRotating()
    }

    fun cancelScaling(){
        spineViewManager?.cancelScaling()
    }

    /**
     * Each jsMethod entry pairs a member with its parameter classes in declaration order. A new
     * JS-callable method needs an entry here whose types match its signature.
     */
    override fun registerMethods(native: V8Object) {

        native.jsMethod(::playOverlayAnimation, String::class.java, Int::class.java, Int::class.java)
            .jsMethod(::setOverlayAnimOffset, Int::class.java, Int::class.java, Int::class.java)
            .jsMethod(::closeOverlayAnim, Int::class.java)
            .jsMethod(::addOverlaySpineResource, String::class.java, Int::class.java, String::class.java)
            .jsMethod(::showBubble, String::class.java, Int::class.java, String::class.java, String::class.java)
            .jsMethod(::closeBubble, Int::class.java)
            .jsMethod(::setPosition, Int::class.java, Int::class.java)
            .jsMethod(::setCurrentAnimation, String::class.java)
            .jsMethod(::setCurrentAnimationAndFacing, Int::class.java, String::class.java)
            .jsMethod(::initPendantView, String::class.java)
            .jsMethod(::getAnimLayerHeight)
            .jsMethod(::getOffsetArray, String::class.java)
            .jsMethod(::getPendantViewSize)
            .jsMethod(::getAnimWindowParams)
            .jsMethod(::getCurrentAnimation)
            .jsMethod(::checkAnimationExists, String::class.java)
            .jsMethod(::getPendantViewCenterPoint)
            .jsMethod(::getPendantIsActivating)
            .jsMethod(::setPendantIsActivating, Boolean::class.java)
            .jsMethod(::haveNonCompleteCallback)
            .jsMethod(::showSatelliteMenu, String::class.java, String::class.java, String::class.java)
            .jsMethod(::initTouchLayoutOffset)
            .jsMethod(::afterInitFinishAction)
            .jsMethod(::exitFromDockingState)
            .jsMethod(::getDockingState)
            .jsMethod(::setDockingState, Int::class.java)
            .jsMethod(::goBackInitialPositionByForceGuide)
            .jsMethod(::dockingToSideWithoutAnim, Int::class.java)
            .jsMethod(::setupIniCatapult, String::class.java)
            .jsMethod(::changePendantVisible, Boolean::class.java)
            .jsMethod(::printPendantPosition)
            .jsMethod(::viewsVisibility)
            .jsMethod(::setScalingFactor, Double::class.java)
            .jsMethod(::setRotateAngle, Double::class.java)
            .jsMethod(::setIsScale, Boolean::class.java)
            .jsMethod(::setIsRotate, Boolean::class.java, Boolean::class.java)
            .jsMethod(::showGuideView)
            .jsMethod(::removeGuideView)
            .jsMethod(::isSatelliteMenuShowing)
            .jsMethod(::isOverlayAnimationShowing)
            .jsMethod(::checkActivationBeforeDockingState, Boolean::class.java)
            .jsMethod(::getPendantViewIsMoving)
            .jsMethod(::setCurAnimationCBack, String::class.java, String::class.java)
            .jsMethod(::setAnimationListenerCb, String::class.java, String::class.java)
            .jsMethod(::setAnimationCompleteListener, String::class.java)
            .jsMethod(::startRotating, String::class.java, Boolean::class.java, String::class.java)
            .jsMethod(::startScaling, String::class.java, String::class.java)
            .jsMethod(::keepSideOnLowPer)
            .jsMethod(::dockingToNearEdge)
            .jsMethod(::cancelRotating)
            .jsMethod(::cancelScaling)
            .jsMethod(::updateWindowPositionOnLowPower)
    }
}
