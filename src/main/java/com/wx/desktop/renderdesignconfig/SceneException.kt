package com.wx.desktop.renderdesignconfig

import android.os.Bundle
import androidx.core.os.bundleOf

/**
 * 场景异常 用于在吐出异常时携带额外信息
 *
 * @property cause 捕获到的异常
 * @property extra 额外信息
 */
class SceneException(override val cause: Exception, val extra: Bundle = bundleOf()) : RuntimeException() {
    /**
     * Appends the carried bundle so logs show the extra info. The message is null because no
     * message is passed to RuntimeException.
     */
    override fun toString(): String {
        return "${super.toString()}" + " extra: ${extra}"
    }
}
