/*
 * Builds and tears down one pendant's floating view on the main thread. A lazily made window
 * manager sizes the window parameters, and a lazily made spine manager creates the view inside it.
 * init creates the view, turns on display under do-not-disturb, then tells other processes that a
 * pendant opened. On failure it hands the error to the controller's manager rather than throwing.
 * destroy catches and logs its errors too, so neither suspend call throws to the caller for a
 * failure inside its block.
 */
package com.misadex.ipspace.pd.view

import android.content.Context
import android.view.WindowManager
import com.misadex.ipspace.pd.controller.PendantController
import com.misadex.ipspace.pd.jsapi.bridge.dto.CreateViewCfg
import com.misadex.ipspace.pd.view.helper.PendantWindowManager
import com.misadex.ipspace.pd.view.pojo.PendantWindowParams
import com.misadex.ipspace.pd.view.widget.PendantView
import com.wx.desktop.core.bean.EventActionBean
import com.wx.desktop.core.exception.CodedException
import app.datastore.SendEventHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class PendantViewManager(
    val context: Context,
    private val controller: PendantController
) {

    /**
     * Created on first use; spineViewManager needs it, so touching either lazy may build the window
     * manager.
     */
    val floatWindowManager by lazy {
        // The !! throws if the system returns no WindowManager; this surfaces on first access, not
        // at construction.
        PendantWindowManager(context.getSystemService(WindowManager::class.java)!!, context, controller)
    }
    val spineViewManager by lazy {
        SpineViewManager(
            context,
            floatWindowManager,
            controller,
            controller.manager
        )
    }

    /**
     * Reading this forces both lazy managers to be built, even before init.
     */
    val spineWidget: PendantView?
        get() = spineViewManager.pendantView

    private fun notifyPendantAction() {
        // The event goes out only for the "mine" owner, carrying "1" under the
        // open_or_close_pendant_action flag.
        if (this.controller.startOption.owner == "mine") {
            val eventBean = EventActionBean()
            eventBean.eventFlag = "open_or_close_pendant_action"
            eventBean.jsonData = "1"
            SendEventHelper.sendProcessEventData(context, eventBean)
        }
    }

    suspend fun destroy() {
        withContext(Dispatchers.Main) {
            try {
                spineViewManager.destroy()
            } catch (cause: Throwable) {
                Logger.e("PendantViewManager", "destroy: ", cause)
            }
        }
    }

    suspend fun init(cfg: CreateViewCfg) {
        withContext(Dispatchers.Main) {
            try {
                // Window parameters are sized from the config's spine width and height before the
                // pendant is created with them.
                val windowParams: PendantWindowParams = floatWindowManager.initWindowParams(cfg.spineWidth, cfg.spineHeight)
                spineViewManager.createPendant(
                    floatWindowMgr = floatWindowManager,
                    cfg = cfg,
                    params = windowParams
                )

                spineViewManager.syncDoNotDisturb(allowDisplay = true)

                notifyPendantAction()

                Logger.i("PendantViewManager", "init done")
            } catch (cause: Throwable) {
                // Error code 10013 is dropped with no log. Any other failure is logged, reported
                // and passed up as unrecoverable. Either way the exception is not rethrown, and
                // notifyPendantAction is skipped.
                when {
                    // 错误码 10013 不上报
                    cause is CodedException && cause.code == 10013 -> {
                    }

                    else -> {
                        // 报错
                        Logger.e("PendantViewManager", "init: ", cause)
                        Logger.issueReporter.report("init pendant view error", cause)
                        // 回调上层处理
                        controller.manager.onPendantUnrecoverableError(controller, cause)
                    }
                }
            }
        }
    }

}
