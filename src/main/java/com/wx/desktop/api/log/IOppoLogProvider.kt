/*
 * Checks pushed message text and handles it when it is a log salvage command.
 */
package com.wx.desktop.api.log

import module.ModuleProvider
import router.Router

/**
 * 日志打捞: 推送消息要求上传日志时由它处理。
 */
interface IOppoLogProvider : ModuleProvider {
    /**
     * @return true 表示此消息是日志打捞指令并已处理
     */
    fun handleSalvageLog(content: String): Boolean

    /**
     * Resolved through the router on each access; nothing is cached.
     */
    companion object {
        /** 未注册时为 null */
        val instance: IOppoLogProvider?
            get() = Router.getInstance().getService("/log/oppo_log_provider").invoke() as? IOppoLogProvider
    }
}
