/*
 * Decides on a pendant click whether the normal flow may go on. It checks whether the agreement
 * was accepted and whether it changed. If the agreement is not accepted or has an update, it
 * notifies other processes and schedules a redirect in the manager's scope. The redirect goes
 * through a transparent activity when the screen is locked, or opens a page otherwise.
 */
package com.misadex.ipspace.pd.view.helper

import com.misadex.ipspace.pd.controller.PendantManager
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.bean.EventActionBean
import container.AppContainer
import app.datastore.SendEventHelper
import app.util.NetworkUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import org.json.JSONObject
import app.pendant.PendantUtil

/**
 * 未同意协议或协议有更新时拦截挂件点击，改为打开小窝页面；返回 true 时继续原有点击流程
 */
fun checkCtaOnClick(manager: PendantManager, unCtaEnterIndex: Int): Boolean {
    val ctx = manager.getContext()
    val isCheckPlocy = SpUtils.isCheckPlocy()
    val isUpdatePlocy = SpUtils.isCheckPlocyUpdate()
    Logger.d("UnCtaMgr", "checkCtaOnClick 是否同意协议 : $isCheckPlocy ,协议是否有更新 : $isUpdatePlocy")
    if (isCheckPlocy && !isUpdatePlocy){
        //已同意协议且协议无更新，直接向下走
        return true
    }

    // The destroyBathmos event is sent at once, before the delayed redirect.
    val eventBean = EventActionBean();
    eventBean.eventFlag = "destroyBathmos";
    SendEventHelper.sendProcessEventData(ctx, eventBean);

    // The lock state is read at click time, not after the delay, so the route matches what the
    // user saw.
    val isKeyguard = NetworkUtil.isKeyguardLocked(ctx)

    manager.coroutineScope.launch {
        try {
            delay(300)
            manager.onForegroundPackage("未通过CTA时操作 挂件点击家园进入小窝 ")


            val bundleArgs = JSONObject()
            bundleArgs.put("jumpType", 1);
            bundleArgs.put("enterId", "2")


            Logger.d("UnCtaMgr", "clickPendant 是否锁屏 : $isKeyguard");
            // Both routes use jumpType 1 and enterId "2" and differ only in the source value. The
            // locked route also passes the arguments through setEnterIdByPkg.
            if (isKeyguard) {
                bundleArgs.put("source", "lockscreen_pendant");
                // 锁屏态，走透明承载页
                val referer: String = PendantUtil.setEnterIdByPkg(bundleArgs).toString()
                Logger.d("UnCtaMgr", "clickPendant 进入透明页面，referer : $referer");
                PendantUtil.launchTransActivity(ctx, referer)
            } else {
                // 非锁屏态，走 openPage
                bundleArgs.put("source", "pendant");
                val referer: String = bundleArgs.toString()
                Logger.d("UnCtaMgr", "clickPendant 进入小窝页面，referer : $referer");
                AppContainer.get().openPage(ctx, referer, false, 0)
            }
        } catch (e: Exception) {
            Logger.e("UnCtaMgr", "ctaClickCheck", e)
        }
    }

    // Returns false at once while the redirect runs about 300 ms later. Errors in the redirect are
    // only logged.
    return false
}
