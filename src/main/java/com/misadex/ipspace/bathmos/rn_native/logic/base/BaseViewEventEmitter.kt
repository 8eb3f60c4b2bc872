package com.misadex.ipspace.bathmos.rn_native.logic.base

import android.view.View
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import logging.Logger

/**
 * 视图事件的回调抽象类
 */
abstract class BaseViewEventEmitter(eventEntries: Array<out EventNameProvider>) {
    /**
     * 关于 Direct Event【会有限制条件】
     *
     * For the native side, [.getExportedCustomDirectEventTypeConstants]
     * must return a map, pairing the event name to a map specifying the registration name of the corresponding JS callback.
     *
     * The event name should match the one used in [dispatch][com.facebook.react.uimanager.events.EventDispatcher.dispatchEvent] method.
     */
    val eventNameMap: Map<String, Map<String, String>> =
        eventEntries.associate { eventName ->
            val reactEventName = eventName.reactEventName
            // The key is the reactEventName that ViewEventDispatcher reports, and the value names
            // the JS callback prop. If two entries share a reactEventName, the later one wins.
            val registrationName = eventName.eventName
            //直接事件必然包含"registrationName"键
            val map: Map<String, String> = mapOf("registrationName" to registrationName)
            reactEventName to map
        }

    /**
     * 给视图添加事件监听
     */
    fun addEventEmitters(context: ThemedReactContext, view: View) {
        val dispatcher = UIManagerHelper.getEventDispatcherForReactTag(context, view.id)
        // With no dispatcher, this logs and returns, so onDispatcherCreated never runs and the
        // subclass cannot emit events for this view.
        if (dispatcher == null) {
            Logger.e("AbsViewEventEmitter", "addEventEmitters: no dispatcher found $view")
            return
        }
        val surfaceId = UIManagerHelper.getSurfaceId(view)
        val eventEmitter = ViewEventDispatcher(surfaceId, view.id, dispatcher)
        //事件发射
        eventEmitter.onDispatcherCreated()
    }

    /**
     * 声明子类拥有的事件，会与 JS 需要注册的回调函数名一一对应
     */
    fun getExportedCustomDirectEventTypeConstants(): Map<String, Map<String, String>> {
        // Returns the same map on every call; it is built once in the constructor.
        return eventNameMap
    }


    /**
     *
     * 当 [addEventEmitters] 时的回调
     * @param eventEmitter RN 原始 native 事件分发器
     */
    abstract fun ViewEventDispatcher.onDispatcherCreated()
}
