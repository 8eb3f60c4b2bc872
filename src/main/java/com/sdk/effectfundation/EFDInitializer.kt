/*
 * Hands the context's assets and resources to FileUtil and registers the context for Debugger's
 * log switch.
 */
package com.sdk.effectfundation

import android.content.Context

import com.sdk.effectfundation.utils.Debugger
import com.sdk.effectfundation.utils.FileUtil

object EFDInitializer {

    fun init(context: Context) {
        FileUtil.init(context.assets, context.resources)
        Debugger.registerLogSwitchObserver(context)
    }
}
