/*
 * Declares the pendant contract: enabling checks, setup, callback requests, starting, updating,
 * hiding, saving data and state reporting. runPendantTask is meant for worker threads. FACTORY
 * holds a fixed list of launcher package names and gets the implementation from the router by
 * path.
 */
package com.wx.desktop.api.pendant

import android.content.Context
import androidx.annotation.WorkerThread
import module.ModuleProvider
import pendant.EventReporter
import pendant.PendantCallback
import pendanttask.PendantTask
import router.Router

/**
 * api模块实现方提供的入口，供其他模块调用
 * 负责具体业务功能的调用
 **/
interface IPendantApiProvider : ModuleProvider {
    fun isPendantEnabled(): Boolean
    fun updatePendant(state: Int, data:String)

    fun initPendant(context: Context)
    fun requestPendant(action: String, pendantCallback: PendantCallback)

    fun startPendant(context: Context, action: String, option: StartPendantOption)
    fun isPendantShowing(): Boolean

    @WorkerThread
    fun runPendantTask(task: PendantTask)
    val pendantState: EventReporter?

    fun hidePendant(state: Int, data:String)

    fun savePendantData(id:String, value:String)

    companion object FACTORY {
        // Launcher package names, private and readable only through getLauncherPackages.
        private val LAUNCHER_PACKAGES = arrayOf(
            "com.oppo.launcher",
            "com.android.launcher"
        )

        fun getLauncherPackages() = LAUNCHER_PACKAGES

        fun resolve(): IPendantApiProvider {
            return Router.getInstance().getService("/pendant/pendant_provider").invoke() as IPendantApiProvider
        }
    }
}
