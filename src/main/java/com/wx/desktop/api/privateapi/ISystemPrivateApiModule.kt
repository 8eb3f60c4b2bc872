/*
 * Contract for system-only operations: fetching the top activity's component asynchronously,
 * applying a live wallpaper by component, and installing, checking and stopping a call display for
 * a role.
 */
package com.wx.desktop.api.privateapi

import android.content.ComponentName
import android.content.Context
import io.reactivex.Single
import module.ModuleProvider
import router.Router

/**
 * 系统私有接口(来电秀、直接设置动态壁纸、顶层界面), 仅在系统版本中提供; 未注册时 resolve 返回 null。
 */
interface ISystemPrivateApiModule : ModuleProvider {
    fun getTopActivityComponentName(): Single<ComponentName>

    fun applyLiveWallpaper(componentName: ComponentName): Boolean

    /**
     * The context and both media paths are nullable; the role id and resource name are required.
     */
    fun applyPhoneCall(
        context: Context?,
        roleId: String,
        resName: String,
        videoFilePath: String?,
        imageFilePath: String?,
        silently: Boolean
    ): Boolean

    fun isPhoneCallExists(context: Context): Boolean

    fun isPhoneCallPermissionGranted(context: Context): Boolean

    fun stopPhoneCall(context: Context)

    companion object FACTORY {
        fun resolve(): ISystemPrivateApiModule? {
            // Looked up through the router on each call, with nothing cached.
            return Router.getInstance().getService("/privateapi/system_private_api").invoke() as? ISystemPrivateApiModule
        }
    }
}
