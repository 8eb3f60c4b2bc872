/*
 * Pins home-screen shortcuts through ShortcutManager and reports the outcome through a (code, msg)
 * callback. addShortcutFromUrl loads an icon with Glide into IconLoadTarget, which then calls
 * addPinnedShortcut. addPinnedShortcut checks platform support, rate limiting and duplicates, then
 * sends the pin request and registers a receiver for a package-local broadcast whose action is the
 * prefix plus the id. The companion map pendingReceivers is shared by all instances and guarded by
 * synchronizing on itself. It keeps at most one waiting receiver per id.
 */
package com.wx.desktop.common.shortcut

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import android.text.TextUtils

import com.bumptech.glide.Glide

import app.util.DisplayUtil

import logging.Logger3

class ShortcutTool {
    companion object {
        private const val SHORTCUT_ADDED_BROADCAST_PREFIX =
            "general.intent.action.SHORTCUT_ADDED"

        internal const val TAG = "ShortcutTool"

        /**
         * Maps id to the receiver still waiting for that id's confirmation. An entry is replaced
         * when the same id is requested again and removed when its receiver fires.
         */
        private val pendingReceivers = HashMap<String, BroadcastReceiver>()
    }

    fun hasPinnedShortcut(uniqueId: String, appContext: Context): Boolean {
        Logger3.logger.info(TAG, "uniqueId:$uniqueId")
        // Pin requests need API 26, so API 25 and below always report no pinned shortcut.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) { // 7.1.1
            return false
        }
        val shortcutManager =
            appContext.getSystemService(ShortcutManager::class.java) ?: return false
        val pinnedShortcuts = shortcutManager.pinnedShortcuts.stream()
        // Only the id is compared, so a shortcut pinned with the same id but another label or
        // intent still counts as present.
        return pinnedShortcuts.anyMatch {
            TextUtils.equals(it.id, uniqueId)
        }
    }

    /**
     * 桌面添加快捷方式（向桌面发出pin快捷方式请求）
     */
    fun addPinnedShortcut(
        uniqueId: String,
        context: Context,
        actionIntent: Intent,
        icon: Icon,
        label: CharSequence,
        callback: (code: Int, msg: String) -> Unit
    ) {

        // Codes this method reports directly: 3 unsupported, 4 rate limited, 5 already pinned.
        // Success, code 0, is reported later, only when the confirmation broadcast reaches the
        // receiver.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) { // 7.1.1
            callback(3, "the phone is not support setting shortcut")
            return
        }

        val shortcutManager =
            context.getSystemService(ShortcutManager::class.java)
        if (shortcutManager == null || !shortcutManager.isRequestPinShortcutSupported) {
            Logger3.logger.info(TAG, "不支持设置快捷方式")
            callback(3, "the phone is not support setting shortcut")
            return
        }

        // 查询最大允许数
        Logger3.logger.info(
            TAG, "maxShortcutCountPerActivity: ${shortcutManager.maxShortcutCountPerActivity}" +
                    ",ID:$uniqueId" + ",label:$label"
        )
        if (shortcutManager.isRateLimitingActive) {
            Logger3.logger.error(TAG, "短时间内添加次数太多了，已被系统限制 ")
            callback(4, "add shortcut limit")
            return
        }

        // A duplicate id returns code 5 before any request is sent, so an existing pin is never
        // replaced.
        if (hasPinnedShortcut(uniqueId, context)) {
            Logger3.logger.info(TAG, "has shortcut already")
            callback(5, " the Shortcut of $uniqueId already exists")
            return
        }

        // 添加快捷方式
        actionIntent.action = "android.intent.action.VIEW" // 增加默认的 action
        val pinShortcutInfoItem = ShortcutInfo.Builder(context, uniqueId)
            .setIcon(icon)
            .setShortLabel(label)
            .setIntent(actionIntent)
            .build()
        // The action is unique per id, so each confirmation wakes only the receiver registered for
        // that id.
        val shortcutAddedCallback =
            Intent(SHORTCUT_ADDED_BROADCAST_PREFIX + uniqueId)

        shortcutAddedCallback.setPackage(context.packageName) // 广播只发给本应用

        // All calls share request code 0, but the PendingIntents stay distinct because their
        // actions differ per id.
        val callbackIntent =
            PendingIntent.getBroadcast(context, 0, shortcutAddedCallback, PendingIntent.FLAG_IMMUTABLE)

        Logger3.logger.info(
            TAG,
            "label=$label, icon=$icon, intent=$callbackIntent"
        )
        // The launcher sends callbackIntent only after the user has accepted and the shortcut is
        // pinned.
        shortcutManager.requestPinShortcut(pinShortcutInfoItem, callbackIntent.intentSender)

        // 添加用于快捷方式添加成功监听
        val appContext = context.applicationContext
        // lateinit lets the lambda refer to the receiver it is given to. remove(key, value) drops
        // the entry only while it still maps to this receiver, so a newer receiver for the same id
        // stays.
        lateinit var broadcastReceiver: HomeKeyReceiver
        broadcastReceiver =
            HomeKeyReceiver(callback = {
                // The receiver has unregistered itself; it is only forgotten here.
                synchronized(pendingReceivers) {
                    pendingReceivers.remove(uniqueId, broadcastReceiver)
                }
                callback(0, "")
            }, uniqueId)
        val intentFilter = IntentFilter()
        intentFilter.addAction(SHORTCUT_ADDED_BROADCAST_PREFIX + uniqueId)
        // For example, two requests for id "a" before any confirmation: the first receiver is
        // returned here and unregistered, so only the second reports code 0.
        val previous = synchronized(pendingReceivers) {
            pendingReceivers.put(uniqueId, broadcastReceiver)
        }
        if (previous != null) {
            appContext.unregisterReceiver(previous)
        }
        appContext.registerReceiver(broadcastReceiver, intentFilter)
    }

    fun addShortcutFromUrl(
        uniqueId: String,
        context: Context,
        actionIntent: Intent,
        iconUrl: String,
        label: CharSequence,
        callback: (code: Int, msg: String) -> Unit
    ) {

        // A 108 dp side is converted to pixels and used as the square Glide target size.
        val iconSize: Int = DisplayUtil.dpToPx(context, 108f)
        // skipMemoryCache(true) makes Glide skip its memory cache, so an image at the URL is not
        // reused from memory.
        Glide.with(context).asBitmap().load(iconUrl).skipMemoryCache(true)
            .into(
                IconLoadTarget(
                    iconSize, context, this, uniqueId, actionIntent, label,
                    callback
                )
            )
    }
}
