/*
 * Callback that logs an info line, under the manager's tag, saying playPrevious found no video to
 * switch to.
 */
package com.quamerel.video.playback

import logging.Diagnostics

/** 无视频可切换时输出 INFO 日志 */
private class PlayPreviousNoVideoCallback(private val manager: PlayerManager) : () -> Unit {
    override fun invoke() {

        Diagnostics.logger.i(manager.getTag(), "playPrevious: 无视频可切换")
    }
}
