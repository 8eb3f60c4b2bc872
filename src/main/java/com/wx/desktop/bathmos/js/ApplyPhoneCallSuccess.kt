/*
 * Suspending pass-through that unwraps the image path from its Ref holder and returns the private
 * API module's applyPhoneCall result unchanged.
 */
package com.wx.desktop.bathmos.js

import android.content.Context
import com.wx.desktop.api.privateapi.ISystemPrivateApiModule
import kotlin.jvm.internal.Ref

suspend fun applyPhoneCallSuccess(privateApiModule: ISystemPrivateApiModule, context: Context?, roleId: String, resName: String,videoFilePath: String?,  imageFilePath: Ref.ObjectRef<String>,  silently: Boolean): Boolean{
    return privateApiModule.applyPhoneCall(context , roleId, resName,videoFilePath,imageFilePath.element,silently)
}
