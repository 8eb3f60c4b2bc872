/*
 * Listens for system locale changes. On each change it clears the stored web config, so the next
 * getWebConfig falls back to the channel URL. It also posts an EventActionBean on the event bus,
 * tagged ACTION_LOCALE_CHANGED and carrying that URL as jsonData. register creates a new receiver,
 * registers it and returns it.
 */
package com.wx.desktop.common.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.config2.EnvConfig
import app.datastore.SendEventHelper
import com.wx.desktop.common.presenter.UserConfigManager
import com.wx.desktop.core.bean.EventActionBean
import logging.Logger2
import java.util.Locale

class LanguageChangeReceiver : BroadcastReceiver() {
    companion object {
        /**
         * 注册语言变更监听广播
         */
        fun register(context: Context) = LanguageChangeReceiver().apply {
            val filter = IntentFilter(Intent.ACTION_LOCALE_CHANGED)
            // From API 33, a receiver registered at runtime must state whether it is exported.
            // Here it is registered as exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(
                    this,
                    filter,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(this, filter)
            }
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        val newLangUrl = EnvConfig.get().channel
        UserConfigManager.obtain().clearWebConfig()

        Logger2.i("LanguageChangeReceiver", "onReceive ${Locale.getDefault()} , newLangUrl=$newLangUrl")
        SendEventHelper.sendEventBus(EventActionBean().apply {
            eventFlag = Intent.ACTION_LOCALE_CHANGED
            jsonData = newLangUrl
        })
    }
}
