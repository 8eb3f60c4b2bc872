/*
 * Plays a video playlist on its own thread, feeding samples from a MediaExtractor into a decoder
 * that renders to the given Surface and pacing output by each track's frame delay. The caller
 * builds the thread and calls startPlay; run then asks PlayerManager for prepared media, starts
 * the decoder and loops until stopped or the playlist ends. The loop swaps to PlayerManager's
 * preloaded media when setNextMediaReady signals it, waits on pauseLock while paused and on
 * mediaLock while the next media loads. stopPlay may run on any thread; its callback runs either
 * at once or from cleanupAfterPlayback under this thread's monitor.
 */
package com.quamerel.video.playback

import android.media.MediaCodec
import android.media.MediaExtractor
import android.view.Surface
import codec.CodecFactory
import codec.VideoCodecWrapper
import com.quamerel.video.common.CreateCodecError
import com.quamerel.video.common.StartCodecError
import logging.Diagnostics
import logging.Logger3
import kotlinx.coroutines.launch

/**
 * 视频播放线程
 */
class VideoPlayThread(
    private val playerManager: PlayerManager,
    private val surface: Surface,
    private var looping: Boolean
) : Thread(/* name = */ "VideoPlayback") {


    /**
     * Includes the manager's hash code so log lines from threads of different managers can be told
     * apart.
     */
    private val tag = "VP:VideoPlay#${playerManager.hashCode()}"

    /**
     * Cleared by stopPlay from any thread and read by the loop on each pass; volatile so the loop
     * sees the change without taking a lock.
     */
    @Volatile
    private var running = true

    /**
     * Set once, when the first output buffer is released; before that sleepForFrame waits a fixed
     * 16 ms, and afterwards the first-frame callback and Playing status are not sent again.
     */
    @Volatile
    private var playbackStarted = false
    /**
     * Presentation time in microseconds of the last released output buffer, compared with the next
     * buffer's time to detect that a switched-in file has started.
     */
    private var currentPosition = 0L

    //下一个媒体已经准备好
    @Volatile
    private var nextMediaReady = false

    /**
     * Microseconds, -1 until run reads the first track, then replaced by each switched-in track's
     * duration.
     */
    private var durationUs = -1L
    /**
     * Run after playback stops, then set to null so it runs once; stopPlay's stopped branch and
     * cleanupAfterPlayback both touch it under this thread's monitor.
     */
    private var stopCallback: (() -> Unit)? = null

    // MediaCodec相关
    private var decoder: VideoCodecWrapper? = null
    /**
     * Reused for every dequeueOutputBuffer call; only its presentation time is read.
     */
    private val bufferInfo = MediaCodec.BufferInfo()
    /**
     * Set the first time end of stream comes with no output buffer, so the finish callback for
     * that case is launched at most once for the whole thread.
     */
    private var extractorEnded = false
    /**
     * Snapshot of running taken just before the loop; while false, stopPlay calls the callback
     * directly instead of leaving it for cleanupAfterPlayback.
     */
    private var runningAtStart = false
    /**
     * Set under the monitor after cleanup ran the callback; a later stopPlay then calls its
     * callback at once.
     */
    private var finished = false
    fun isPlaybackStarted(): Boolean = playbackStarted
    fun getCurrentPosition(): Long {
        return currentPosition
    }

    fun getDurationUs(): Long {
        return durationUs
    }

    fun isRunning(): Boolean {
        return running
    }

    /**
     * Makes release idempotent: the decoder and the manager's media infos are freed on the first
     * call only.
     */
    private var released = false
    /**
     * Sets the flag under mediaLock and wakes the loop, which may be blocked in mediaLock.wait
     * after end of stream; with false the loop still wakes and re-checks end of stream on its next
     * pass.
     */
    fun setNextMediaReady(success: Boolean) {
        synchronized(mediaLock) {
            nextMediaReady = success
            Logger3.Logger2.d(tag, "nextMediaPreparedReadyToPlay: notify loadSuccess=$success")
            mediaLock.notifyAll()
        }
    }

    /**
     * Clears the manager's references after releasing them so the same media info is not released
     * again elsewhere.
     */
    fun release() {
        if (released) {
            return
        }
        released = true

        Logger3.Logger2.d(tag, "release")
        decoder?.release()
        playerManager.preparedInfo?.release()
        playerManager.preparedInfo = null
        playerManager.preloadedInfo?.release()
        playerManager.preloadedInfo = null
    }

    /**
     * The flag is read by the end-of-stream and near-end checks in run and also passed to the
     * current decoder.
     */
    fun setLooping(looping: Boolean) {
        this.looping = looping
        decoder?.setLooping(looping)
    }

    /**
     * Only starts the thread; media preparation and decoder creation happen later inside run.
     */
    @Throws(IllegalArgumentException::class, CreateCodecError::class, StartCodecError::class)
    fun startPlay() {
        Logger3.Logger2.i(tag, "startPlay")
        // startDecoder runs inside run, so its exceptions reach onVideoPlaybackError, not this
        // caller.
        this.start()
    }

    /**
     * pauseLock belongs to the companion and is shared by every instance, so this wakes the
     * waiting loop of any such thread; each re-checks running and paused after waking.
     */
    fun notifyPauseWaiters(from: String) {
        synchronized(pauseLock) {
            Logger3.Logger2.d(tag, "stopPauseWaitLock: video threadId=$id, from=$from")
            pauseLock.notifyAll()
        }
    }

    /**
     * stop play, maybe call at any thread
     *
     * 调用此方法后，会调用callback
     * */
    fun stopPlay(reason: String, afterStopPlayCallback: (() -> Unit)?) {
        // Already stopped: if cleanup has finished, the callback runs now; otherwise it is chained
        // after the stored one, so late calls A then B make cleanup run A then B.
        if (!running) {
            synchronized(this@VideoPlayThread) {
                Logger3.Logger2.w(tag, "stopPlay already stopped, finished=$finished")
                if (finished) {
                    afterStopPlayCallback?.invoke()
                } else {
                    Logger3.Logger2.w(tag, "stopPlay already stopped, replace callback")
                    val prev = stopCallback
                    stopCallback = {
                        prev?.invoke()
                        afterStopPlayCallback?.invoke()
                    }
                }
            }
            return
        }
        Logger3.Logger2.i(tag, "stopPlay reason = $reason")
        // Stored before running is cleared so the loop's cleanup finds it.
        stopCallback = afterStopPlayCallback
        running = false
        // Wakes the loop if it is blocked waiting for the next media so it can see that running is
        // false.
        synchronized(mediaLock) {
            mediaLock.notifyAll() //如果正在等待下一个视频源
        }
        // A paused loop is blocked on pauseLock; waking it lets it break and run the callback from
        // cleanup.
        if (playerManager.getPaused()) {
            notifyPauseWaiters("stopPlay")
        } else if (!runningAtStart) { //没有开始播放,或者就是单次播放,此时也没有暂停
            Logger3.Logger2.d(tag, "stopPlay: not looped, call onVideoThreadStopped")
            stopCallback?.invoke()
            stopCallback = null
        }
    }

    /**
     * Early returns for missing media or a failed decoder start skip cleanupAfterPlayback; every
     * break, or running turning false, reaches it.
     */
    override fun run() {
        super.run()
        Logger3.Logger2.d(tag, "run:")
        running = true
        currentPosition = 0L

        // A null result means nothing can be played: the error is reported and the thread ends.
        val preparedMediaInfo = playerManager.ensurePrepared()
        if (preparedMediaInfo == null) {
            Logger3.Logger2.e(tag, "run: 无媒体可用")
            Diagnostics.issueReporter.report("no prepared media.")
            playerManager.onVideoPlaybackError(IllegalStateException("no prepared media."))
            return
        }

        runCatching {
            startDecoder(preparedMediaInfo)
        }.onFailure {
            Logger3.Logger2.e(
                tag,
                "run:启动解码器失败，video size=${preparedMediaInfo.trackInfo.getResolution()}",
                it
            )
            // Released here because the return below skips the cleanup at the end of run.
            release()
            playerManager.onVideoPlaybackError(it)
            return
        }

        var media = preparedMediaInfo.media
        var frameDelay = preparedMediaInfo.trackInfo.frameMs
        var extractor = preparedMediaInfo.extractor
        durationUs = preparedMediaInfo.trackInfo.durationUs
        // Duration in milliseconds, e.g. 5,000,000 µs gives 5000, passed to isVideoStreamNearEnd.
        var stopNearEnd = (durationUs / 1000)
        var previousMedia: PlaylistItem? = null
        // 视频 pts 回绕的时候，需要通知 UI 层
        var isJustPositionRewind = false


        nextMediaReady = false
        var isMediaChanged = false
        var isNearEndHandled = false
        Logger3.Logger2.d(tag, "run: start loop")
        runningAtStart = running
        while (running) {
            // running and paused are re-checked under pauseLock before waiting; an interrupt is
            // only logged and the loop carries on.
            if (playerManager.getPaused()) {
                Logger3.Logger2.d(tag, "run: isPaused waiting...")
                synchronized(pauseLock) {
                    try {
                        Logger3.Logger2.d(tag, "run: paused waiting...")
                        if (running && playerManager.getPaused()) {
                            pauseLock.wait()
                        }
                    } catch (e: InterruptedException) {
                        Logger3.Logger2.e(tag, "run: pause wait lock interrupted:", e)
                    }
                    Logger3.Logger2.d(tag, "run: resumed, playing..")
                }
            }
            // Catches a stop that woke the pause wait.
            if (!running) {
                Logger3.Logger2.d(tag, "run: resumed, not running..")
                break
            }
            var continues = false
            try {

                // The preloaded info becomes the current one; the old info is released only when
                // its file name differs from the new one's.
                if (nextMediaReady) {
                    nextMediaReady = false
                    Logger3.Logger2.d(tag, "run: 播放过程中切换视频源，就绪")
                    val pendingMedia = playerManager.preparedInfo!!
                    val pendingChangeMedia = checkNotNull(playerManager.preloadedInfo) {
                        "pendingChangeMedia but preparedMediaInfo == null"
                    }

                    if (pendingMedia.media.getFileName() != pendingChangeMedia.media.getFileName()) {
                        Logger3.Logger2.d(tag, "run: release previous media extractor.")
                        pendingMedia.release()
                    }

                    playerManager.preparedInfo = playerManager.preloadedInfo
                    playerManager.preloadedInfo = null
                    previousMedia = pendingMedia.media
                    media = pendingChangeMedia.media
                    extractor = pendingChangeMedia.extractor
                    playerManager.playlist.setCurrentItem(media)
                    durationUs = pendingChangeMedia.trackInfo.durationUs
                    stopNearEnd = durationUs / 1000
                    frameDelay = pendingChangeMedia.trackInfo.frameMs
                    // A rewind check is armed only when the switch followed an end-of-stream
                    // preload; a switch after a near-end preload leaves it false.
                    isJustPositionRewind = isMediaChanged
                    isMediaChanged = false

                    Logger3.Logger2.d(
                        tag,
                        "run: 播放过程中切换了视频源，previous: ${previousMedia.getFileName()}, current: ${media.getFileName()}, extractor=$extractor"
                    )
                    // Formats that are compatible keep the running decoder, which simply reads
                    // from the new extractor.
                    if (!pendingMedia.trackInfo.isCompatibleWith(pendingChangeMedia.trackInfo)) {
                        Logger3.Logger2.i(tag, "run: 下个视频格式不同, 重新配置解码器")
                        // The surface takes one decoder at a time, so the old one is released first.
                        decoder?.release()
                        decoder = CodecFactory.createVideoCodec(
                            pendingChangeMedia.trackInfo.trackFormat,
                            surface
                        )
                    }
                    isMediaChanged = false
                }


                // 把数据写入codec for vidoe frame decode and render
                if (writeSampleToCodec(media, extractor)) {
                    if (!running) {
                        Logger3.Logger2.d(tag, "run: tryWriteFrameToCodec success, but not running..")
                        break
                    }

                    //视频播完 接近尾部，提前做数据连续性的准备
                    if (!isMediaChanged) {
                        // At decoder end of stream without looping, the next item is requested;
                        // isMediaChanged then stops repeat requests and tells the end-of-stream
                        // check below to wait instead of ending playback.
                        if (decoder!!.isEndOfStream()) {
                            if (!looping) {
                                // single play
                                val next = playerManager.isAutoNextAllowed()
                                Logger3.Logger2.d(tag, "run: canPreloadNext=$next")
                                if (next) {
                                    // 只有还有下一首的时候才加载
                                    Logger3.Logger2.i(
                                        tag,
                                        "run: endOfStream 当前视频${media}播放完成，加载下一个"
                                    )
                                    isMediaChanged = true
                                    playerManager.preloadNext(true)
                                    isMediaChanged = true
                                }
                            }
                        }
                    }
                } else {
                    // A failed write was already reported by writeSampleToCodec; breaking leads to
                    // cleanup.
                    break
                }

                // 视频播放逻辑
                val outputBufferIndex =
                    decoder!!.dequeueOutputBuffer(bufferInfo)
                // A negative index means no frame is ready, so position and progress stay
                // unchanged.
                if (outputBufferIndex >= 0) {
                    decoder!!.releaseOutputBuffer(outputBufferIndex)
                    // After a switch, the first frame earlier than the last position shows the new
                    // file has begun, e.g. 9,960,000 µs then 0; the previous media's finish and
                    // the change are reported and the near-end check re-armed.
                    if (isJustPositionRewind && bufferInfo.presentationTimeUs < currentPosition) {
                        isJustPositionRewind = false
                        try {
                            Logger3.Logger2.d(
                                tag,
                                "run: 无缝切换到了下个媒体文件，当前：${media}， 上一个：${previousMedia}"
                            )
                            playerManager.scopeValue().launch {
                                playerManager.onCurrentVideoPlayFinished(previousMedia!!)
                                playerManager.getOnMediaChanged()?.invoke(media)
                            }
                        } finally {
                            isNearEndHandled = false
                        }
                        isJustPositionRewind = false
                    }
                    currentPosition = bufferInfo.presentationTimeUs
                    notifyProgressChanged()
                    if (!playbackStarted) {
                        playbackStarted = true
                        playerManager.scopeValue().launch {
                            playerManager.onRenderFirstFrame()
                        }
                        playerManager.emitStatus(PlaybackState.Playing)
                    }
                }

                //视频播放接近尾部的时候，回调通知
                if (!isNearEndHandled && isVideoStreamNearEnd(stopNearEnd)) {
                    try {
                        Logger3.Logger2.d(
                            tag,
                            "run: 当前视频即将结束: $currentPosition/$durationUs"
                        )
                        playerManager.getOnVideoSizeChanged()?.let {
                            val index = playerManager.getCurrentIndex()
                            val playlistSize =
                                playerManager.playlist.items.size

                            playerManager.scopeValue().launch {
                                it(
                                    index,
                                    playlistSize
                                )
                            }
                        }
                        if (looping || !playerManager.isEnabled()) {
                            // 单个循环播放 本身不需要更换视频源
                        } else {
                            if (playerManager.isAutoNextAllowed()) {
                                Logger3.Logger2.d(
                                    tag,
                                    "run: 视频即将结束,提前预加载好下一个视频文件，"
                                )
                                playerManager.preloadNext(false)
                            } else {
                                Logger3.Logger2.d(tag, "run: 视频即将结束 no more media")
                            }
                        }
                    } finally {
                        isNearEndHandled = true
                    }
                }

                // 视频播放结束(判断是否文件读取结束)
                if (decoder!!.isEndOfStream() &&
                    //读取一帧视频失败
                    outputBufferIndex < 0
                ) {
                    if (!extractorEnded) {
                        Logger3.Logger2.d(
                            tag,
                            "run: extractor end and no output buffer. 当前视频播放结束 ${media.getFileName()}"
                        )
                        playerManager.scopeValue().launch {
                            playerManager.onCurrentVideoPlayFinished(media)
                        }
                        extractorEnded = true
                    }
                    if (!isMediaChanged) {
                        Logger3.Logger2.i(tag, "run: [STOPPED] == 视频播放列表播放结束.==")
                        Diagnostics.issueReporter.report("end of play.")
                        // 播放列表结束：清掉播放状态和线程，之后的 play() 会重新开始
                        playerManager.stop("end of play.")
                        playerManager.emitStatus(PlaybackState.Idle)
                        break
                    }
                    if (!nextMediaReady) {
                        Logger3.Logger2.i(tag, "run: 切换至下个视频中, $nextMediaReady")
                        synchronized(mediaLock) {
                            Logger3.Logger2.i(tag, "run: 切换至下个视频中Lock, $nextMediaReady")
                            if (!nextMediaReady) {
                                Logger3.Logger2.d(tag, "run: 切换至下个视频中....开始等待 $nextMediaReady")
                                mediaLock.wait()
                                Logger3.Logger2.i(
                                    tag,
                                    "run: 切换至下个视频中....结束等待"
                                )
                            }
                        }
                        // Skips the frame sleep so the switch or stop is handled on the very next
                        // pass.
                        continues = true
                    } else {
                        Logger3.Logger2.i(tag, "run: 视频源已切换....")
                    }
                }

                if (!continues) {
                    sleepForFrame(frameDelay)
                }
            } catch (e: Throwable) {
                val err = "run: 视频解码或者渲染异常: ${e.message}"
                Logger3.Logger2.e(tag, err, e)
                Diagnostics.issueReporter.report(err)
                playerManager.onVideoPlaybackError(e)
                continue
            }
        }
        cleanupAfterPlayback()
    }

    /**
     * Runs on the playback thread after the loop; the callback and finished are handled under the
     * same monitor as stopPlay's stopped branch, so a late callback is either chained before this
     * or run directly by stopPlay.
     */
    private fun cleanupAfterPlayback() {
        Logger3.Logger2.d(tag, "cleanupAfterPlayback: playback end 播放结束")
        release()
        playerManager.renderer?.stopRendering()

        // 通知 PlayerManager：视频线程已完全退出
        synchronized(this@VideoPlayThread) {
            stopCallback?.invoke()
            stopCallback = null
            finished = true
        }
    }

    /**
     * Returns false after reporting the error, which ends run's loop.
     */
    private fun writeSampleToCodec(
        media: PlaylistItem,
        extractor: MediaExtractor
    ): Boolean {
        return try {
            // 从MediaExtractor读取视频数据，并写入到MediaCodec
            decoder!!.writeSampleData(extractor)
            true
        } catch (e: Throwable) {
            Logger3.Logger2.w(tag, "run 读取视频帧数据失败，$media", e)
            Diagnostics.issueReporter.report("video codec write sample failed: " + e.message)
            playerManager.onVideoPlaybackError(e)
            false
        }
    }

    /**
     * Uses the frame delay in milliseconds once a frame has been shown and 16 ms before; an
     * interrupt or other exception silently ends the sleep early.
     */
    private fun sleepForFrame(frameDelayMs: Int) {
        try {
            if (playbackStarted) {
                sleep(frameDelayMs.toLong())
            } else {
                sleep(16)
            }
        } catch (_: Exception) {
        }
        if (!running) {
            Logger3.Logger2.d(tag, "run: after sleep, not running..")
        }
    }

    /**
     * The parameter is the duration in milliseconds while the field is in microseconds; for 1 s or
     * more this is true in the last 1000 ms, e.g. 5000 ms at position 4,200,000 µs leaves 800 ms.
     */
    private fun isVideoStreamNearEnd(durationUs: Long): Boolean {
        val remainingMs = (this.durationUs - currentPosition) / 1000
        return if (durationUs < 1000) {
            // 低于 1 秒的视频
            remainingMs >= durationUs / 2
        } else {
            // 剩余 1s 以内
            remainingMs <= 1000
        }
    }

    /**
     * Reports milliseconds; the position is read when the coroutine runs, so it may be newer than
     * at this call.
     */
    private fun notifyProgressChanged() {
        playerManager.scopeValue().launch {
            playerManager.getOnPosition()?.invoke((getCurrentPosition() / 1000))
        }
    }

    /**
     * The renderer gets the video size before the codec is created; codec creation errors
     * propagate to run's runCatching.
     */
    @Throws(IllegalArgumentException::class, CreateCodecError::class, StartCodecError::class)
    private fun startDecoder(prepared: PreparedMediaInfo) {
        Logger3.Logger2.d(tag, "startDecoder: media format size=${prepared.trackInfo.getResolution()}")

        playerManager.renderer?.setVideoSize(
            width = prepared.trackInfo.width,
            height = prepared.trackInfo.height
        )
        decoder = CodecFactory.createVideoCodec(
            prepared.trackInfo.trackFormat,
            surface
        )
        decoder!!.setLooping(looping)

        Logger3.Logger2.d(tag, "startDecoder: done")
    }

    /**
     * Held by the companion, so all instances share the same two locks.
     */
    companion object {
        @JvmField
        val pauseLock = Object()

        @JvmField
        val mediaLock = Object()
    }
}
