/*
 * Receives the bitmap that ShortcutTool.addShortcutFromUrl loads through Glide into a square
 * target of size by size pixels. Both outcomes end in the same call:
 * ShortcutTool.addPinnedShortcut, with the same id, intent, label and callback. So the caller's
 * callback is reached through that method whether the download succeeds or fails.
 */
package com.wx.desktop.common.shortcut

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.wx.desktop.common.R

import logging.Logger3

class IconLoadTarget(size: Int,
                     private val context: Context,
                     private val tool: ShortcutTool,
                     private val uniqueId: String, private val actionIntent: Intent,
                     private val label: CharSequence,
                     private val callback: (code: Int, msg: String) -> Unit)
    : SimpleTarget<Bitmap>(size, size) {

    override fun onResourceReady(
        resource: Bitmap,
        transition: Transition<in Bitmap>?
    ) {
        Logger3.logger.info(ShortcutTool.TAG, "onResourceReady")
        // The downloaded bitmap becomes the shortcut icon as is; no further scaling happens here.
        val icon = Icon.createWithBitmap(resource)
        tool.addPinnedShortcut(
            uniqueId,
            context, actionIntent, icon, label, callback
        )
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        Logger3.logger.info(
            ShortcutTool.TAG,
            "onLoadFailed 下载图片失败,  使用默认图片3"
        )
        // 加载默认的
        val defaultIcon = Icon.createWithResource(context, R.mipmap.shortcut_default_icon)
        // On a failed download, the flow goes on with the bundled default icon instead of
        // stopping. The callback therefore still gets a result code from addPinnedShortcut.
        tool.addPinnedShortcut(
            uniqueId,
            context, actionIntent, defaultIcon, label, callback
        )
    }
}
