/*
 * Coordinates playback of a playlist onto a Surface. Public controls such as play, playAt,
 * tryPlayNext and autoResumePlay are queued through launchAction onto one scope. There,
 * doPlayAction builds a VideoPlayThread and, unless muted, an AudioPlayThread bound to it. Media
 * metadata is parsed by MediaParser into preparedInfo, and the next item can be prepared ahead on
 * the IO scope into preloadedInfo, after which the video thread is signalled with
 * setNextMediaReady. A media change either keeps the running video thread (smooth switch) or stops
 * it and rebuilds both threads from its stop callback. stop cancels queued actions before stopping
 * the threads, and status changes reach statusFlow through the same queue.
 */
package com.quamerel.video.playback

import android.content.Context
import android.view.Surface
import logging.Diagnostics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import app.media.crypto.MediaUri

/**
 * coroutineContext picks the scope that queued actions run on, falling back to MainScope when
 * null; renderer is only used by setScaleTypeCenterCrop.
 */
class PlayerManager(
    val context: Context,
    val renderer: VideoRenderer? = null,
    val coroutineContext: CoroutineContext? = null
) {

    /**
     * Current video thread. stop clears it from the thread's completion callback, and only if the
     * field still holds that same instance.
     */
    @Volatile
    private var playThread: VideoPlayThread? = null
    /**
     * Stored by pause(continuePlayback); autoResumePlay acts only while this and paused are both
     * true.
     */
    private var playIfResume: Boolean = false
    /**
     * True only when setScaleTypeCenterCrop received both isCenterCrop and useMediaCodec.
     */
    private var centerCrop: Boolean = false
    /**
     * Set when doPlayAction finds no surface; the surface setter clears it and calls play once a
     * non-null surface arrives.
     */
    private var waitingForSurface: Boolean = false

    private var surfaceValue: Surface? = null

   /**
    * While true, doPlayAction resumes the existing threads instead of creating new ones; stop and
    * startAll reset it.
    */
   @Volatile
    private var paused: Boolean = false

    // 是否正在加载媒体
    @Volatile
    private var preloading: Boolean = false

    // 预加载任务
    private var preloadJob: Job? = null

    /**
     * Metadata of the current item from prepare(); the old value is released before it is
     * replaced.
     */
    internal var preparedInfo: PreparedMediaInfo? = null


    /**
     * Item prepared ahead of time; compared by mediaUri against the next or current item so the
     * same media is not prepared twice.
     */
    internal var preloadedInfo: PreparedMediaInfo? = null

    private var audioReady: Boolean = false

    /**
     * onFirstFrame is invoked from onRenderFirstFrame, onSizeChanged and onPlaylistIndex from
     * prepare's scope callback, and onVideoFinished from onCurrentVideoPlayFinished; the other
     * listeners here are only stored and returned by getters.
     */
    private var onFirstFrame: (() -> Unit)? = null
    private var onPosition: ((Long) -> Unit)? = null
    private var onMediaChanged: ((PlaylistItem) -> Unit)? = null
    private var onPlaylistIndex: ((Int) -> Unit)? = null
    private var onVideoFinished: ((Int) -> Unit)? = null
    private var onVideoSizeChanged: ((Int, Int) -> Unit)? = null
    private var onSizeChanged: ((Int, Int) -> Unit)? = null
    private var onPlayStart: (()->Unit)? = null

    /**
     * Invoked by onVideoPlaybackError after the Error status is emitted.
     */
    private var onPlaybackError: ((Throwable) -> Unit)? = null


  /**
   * Set true by doPlayAction before the threads are built, and cleared by stop and
   * onVideoPlaybackError. isPlaying also requires a running video thread and no pause.
   */
  @Volatile
    private var playing: Boolean = false
    private var muted: Boolean = false
    /**
     * Passed to each new thread's constructor; setLooping also pushes it to live threads.
     */
    private var looping: Boolean = false
    /**
     * Playlist-wide loop flag read by isAutoNextAllowed, kept alongside playlist.isLoopAll by
     * setLoop.
     */
    private var loop: Boolean = false


        /**
         * Stays null when threads were created while muted.
         */
        @Volatile
    private var audioThread: AudioPlayThread? = null
  /**
     * 是否用无缝切换
     */
    private var smoothSwitchEnabled: Boolean = true
    /**
     * Updated synchronously by emitStatus, so getStatus can report a state that statusFlow has not
     * emitted yet.
     */
    private var status: PlaybackState = PlaybackState.Idle
    // Compose/观察者可订阅的状态流
    private val statusFlow = MutableStateFlow(status)
    // 已排队的动作，stop 时取消
    private val pendingActions = java.util.LinkedList<Job>()
    private var enabled: Boolean = true
    /**
     * Runs every launchAction job and prepare's result callback, on the main dispatcher when no
     * context was given.
     */
    private val scope =
        if (coroutineContext == null) MainScope()
        else CoroutineScope(coroutineContext)

    /**
     * Runs media preparation off the caller's thread: preloads, smooth-switch preparation and
     * prepareAsync.
     */
    private val ioScope =
        CoroutineScope(Dispatchers.IO)


     /**
      * The lambda reads tag only when invoked, so tag being declared further down does not matter.
      * It is reached through onAudioPlaybackError.
      */
     private var onAudioError: ((Throwable) -> Unit)? = {
        Diagnostics.logger.e(tag, "onAudioError: $it")
    }

    internal val playlist: Playlist = Playlist(this)
    internal val preparer: MediaParser = MediaParser(this)
    /**
     * hashCode is appended so log lines from different manager instances can be told apart.
     */
    private val tag = "VP:PlayerManager" + hashCode()

    //状态锁，防止doPlay重复调用
    private val playLock = AtomicBoolean(false)

    /**
     * Public view of preparedInfo; prepare's callback reads it at callback time, not at prepare
     * time.
     */
    var preparedInfo2: PreparedMediaInfo?
        get() = preparedInfo
        set(value) {
            preparedInfo = value

        }
    var surface: Surface?
        get() = surfaceValue
        set(value) {
            // play only enqueues, so the blocked doPlayAction reruns later on scope, not inside
            // this setter.
            surfaceValue = value
            //如果设置surface是被拦截的播放行为
            if (value != null && waitingForSurface) {
                waitingForSurface = false
                play()
            }
        }

    // 智能切换模式: 先准备好媒体速就可以开始播放了

    private fun smoothSwitchPrepareCurrentMediaAndPlay(
        currentMediaItem: PlaylistItem
    ) {
        Diagnostics.logger.d(
            tag,
            "smoothSwitchPrepareCurrentMediaAndPlay: 视频无缝切换模式"
        )
        // Only the audio thread is stopped here; the video thread keeps running and later receives
        // setNextMediaReady(true) instead of being recreated.
        this.audioThread?.stopPlay("current changed, re-prepare")
        // Makes preloadNext return early while this prepare is in flight; it is cleared by
        // setPreloading(false) after the prepare.
        preloading = true

        // 1. 准备当前媒体
        ioScope.launch {
            Diagnostics.logger.d(
                tag, "smoothSwitchPrepareCurrentMediaAndPlay" +
                        " current=$currentMediaItem"
            )
            // Any failure below is logged, reported and ends in stop, so a half-switched session
            // does not keep running.
            try {
                // 停止之前可能正在初始化的预加载（避免和当前 prepare 重叠）
                cancelPreload()

                // 检查是否已提前加载了该媒体
                if (preloadedInfo?.media?.mediaUri != currentMediaItem.mediaUri) {
                    // 如果没有提前加载，需要重新加载当前媒体
                    preloadedInfo?.release()
                    // Example: B was preloaded but the user jumped to C, so B is released and C is
                    // prepared now; if C was preloaded, that result is reused.
                    preloadedInfo = null
                    preloadedInfo = preparer.prepare(currentMediaItem)
                } else {
                    Diagnostics.logger.d(
                        tag, "smoothSwitchPrepareCurrentMediaAndPlay: 已提前加载"
                    )
                }


                setPreloading(false)

                //提前给播放线程占位下一个
                playThread?.setNextMediaReady(true)
                // 4. 音频处理线程（仅当未静音时）
                if (!muted) {
                    // The new audio thread is bound to the running playThread. If it is null, the
                    // !! throws and the catch stops playback.
                    audioThread =
                        AudioPlayThread(
                            this@PlayerManager,
                            looping,
                            playThread!!,
                        ).also {
                            it.startPlay()
                        }
                }
            } catch (e: Throwable) {
                Diagnostics.logger.e(tag, "smoothSwitchPrepareCurrentMediaAndPlay: ", e)
                Diagnostics.issueReporter.report("smoothSwitchPrepareCurrentMediaAndPlay error ${e.message}")
                stop("smoothSwitchPrepareCurrentMediaAndPlay error. ")
            }
        }
    }


    /**
     * 跳转到播放列表中的指定位置
     * @param positionInPlaylist 目标位置的索引，从 0 开始
     * @return 是否成功跳转
     */
    fun playAt(positionInPlaylist: Int, playOnceReady: Boolean = true): Boolean {
        // playOnceReady is passed on as the smoothSwitch flag, so false forces the
        // stop-and-recreate path.
        Diagnostics.logger.i(tag, "startPlayAtPlaylist pos=$positionInPlaylist")
        // When setCurrent rejects the position, nothing is queued and false is returned.
        val success = playlist.setCurrent(positionInPlaylist)
        if (success) {
           rePrepareCurrentMediaAndPlay(playOnceReady)
        } else {
            Diagnostics.logger.w(tag, "startPlayAtPlaylist: not found $positionInPlaylist")

        }
        return success
    }

    // 非无缝切换模式: 等之前的播放线程停止后再重新创建播放线程
    private fun stopAndPrepareCurrentMedia(currentMediaItem: PlaylistItem) {
        try {
            Diagnostics.logger.d(
                tag,
                "stopAndPrepareCurrentMedia: 重新创建解码器进行播放 $currentMediaItem"
            )
            // The old audio thread is stopped at once. startAll then runs as the old video
            // thread's stop callback, or immediately when there is none, so old and new video
            // threads are not created over each other.
            audioThread?.stopPlay("current media changed, re-prepare")

            //Codec 那边停稳后，再把需要重新创建player线程的工作挂上去
            val startAll = {
                paused = false
                //创建画面render线程
                this.playThread =
                    VideoPlayThread(this@PlayerManager, this@PlayerManager.surface!!, looping).also {
                        it.startPlay()
                    }

                // 4. 音频处理线程（仅当未静音时）
                if (!muted) {
                    //创建音频render线程
                    audioThread =
                        AudioPlayThread(this@PlayerManager, looping, playThread!!).also {
                            it.startPlay()
                        }
                }

            }

            //去停采集器子线程（用异步写法）
            playThread?.stopPlay(
                "current media changed, re-prepare",
                startAll
            ) ?: startAll()
        } catch (e: Throwable) {
            // Failures here are only logged; no status is emitted and no listener is called.
            Diagnostics.logger.e(
                tag,
                "stopAndPrepareCurrentMedia: ",
                e
            )
        }
    }

    private fun applyCurrentMedia(smoothSwitch: Boolean) {
        // An empty playlist makes this a no-op.
        val currentMediaItem = playlist.getCurrentOrNull() ?: return
        // Both must be true. Example: with smoothSwitchEnabled false, playAt(i, true) still takes
        // the stop-and-recreate branch.
        if (smoothSwitchEnabled && smoothSwitch) {
            smoothSwitchPrepareCurrentMediaAndPlay(
                currentMediaItem
            )
        } else {
            stopAndPrepareCurrentMedia(currentMediaItem)
        }
    }


    private fun rePrepareCurrentMediaAndPlay(smoothSwitch: Boolean) {
        Diagnostics.logger.i(tag, "rePrepareCurrentMediaAndPlay smoothSwitch=$smoothSwitch")

        //如果没有在播，触发下启动播放, 解码器可能已经退出.
        if (smoothSwitch && !isPlaying()) {
            Diagnostics.logger.d(tag, "rePrepareCurrentMediaAndPlay: not playing start play")
            play()
        }
        // Queued after the play action above, so the media switch runs after it.
        launchAction { applyCurrentMedia(smoothSwitch) }
    }

    /**
     * Guarded by the list's own monitor, because stop and launchAction can run on different
     * threads.
     */
    private fun addPendingAction(job: Job) {
        synchronized(pendingActions) {
            // 移除已经完成或被取消的任务，避免列表无限增大
            pendingActions.removeAll { it.isCompleted || it.isCancelled }
            pendingActions.add(job)
        }
    }

    private fun cancelPendingActions() {
        synchronized(pendingActions) {
            // Jobs not yet started never run; a job already running only stops at a suspension
            // point, and doPlayAction has none.
            pendingActions.forEach { it.cancel(kotlinx.coroutines.CancellationException("cancelMainScopePendingActions")) }
            pendingActions.clear()
        }
    }

    private fun cancelPreload() {
        // The job is dropped from preloadJob here; preloadNext's finally also nulls it when the
        // job ends.
        preloadJob?.cancel(CancellationException("preloadPendingMedia"))
        preloadJob = null
        Diagnostics.logger.d(tag, "cancelPreloadNextIfRunning: ")
    }

    /**
     * 真正的播放方法，需要在mainScope被调用。  兼容多次重复调用
     */
    private fun doPlayAction() {

        // A second call that arrives while one is running returns at once. The finally releases
        // the lock on every path, including the early returns below.
        if (playLock.getAndSet(true)) {
            return
        }

        try {

            // The surface setter replays play once a surface is set.
            if (surface == null) {
                waitingForSurface = true
                Diagnostics.logger.d(tag, "doPlayAction: waiting for surface")
                return
            }
            if (playlist.isEmpty()) {
                Diagnostics.logger.w(tag, "doPlayAction: playlist is empty")
                return
            }

            // Resume branch: the existing threads are woken and no new thread is built.
            if (paused) {
                paused = false
                Diagnostics.logger.i(tag, "doPlayAction: resume play")
                emitStatus(PlaybackState.Playing)
                playThread?.notifyPauseWaiters("play")
                audioThread?.wakeWaiter()
                return
            }


            // 防止重复调用：已在播放且播放线程存在时忽略
            if (playing && playThread != null) {
                Diagnostics.logger.w(tag, "doPlayAction: 已在播放，忽略重复调用")
                return
            }
            // 旧的播放线程还在停止中：等它停稳、清掉 playThread 后再播放
            val stoppingThread = playThread
            // A thread that exists but reports not running is stopped, and play is queued again
            // from its stop callback. The retry only reaches thread creation once playThread is
            // null, as stop's callback makes it.
            if (stoppingThread != null && !stoppingThread.isRunning()) {
                stoppingThread.stopPlay("play after stop") { play() }
                return
            }
            // Set before the threads are created; if creation throws, the catch's stop clears it
            // again.
            playing = true
            val currentMediaItem = playlist.getCurrent();
            Diagnostics.logger.d(tag, "doPlayAction: start play = $currentMediaItem")

            // The null check and the assignment are done under the manager's monitor so that a
            // second video thread cannot be created alongside the first.
            synchronized(this) {
                if (playThread == null) {
                    //创建播放线程
                    //启动了子线程
                    playThread =
                        VideoPlayThread(
                            this,
                            surface!!,
                            looping
                        ).also { it.startPlay() }

                    // 4. 音频处理线程（仅当未静音时）
                    if (!muted) {
                        //todo 音频线程也可以做成常驻的
                        audioThread =
                            AudioPlayThread(
                                this,
                                looping,
                                playThread!!,
                            ).also {
                                it.startPlay()
                            }
                    }

                    Diagnostics.logger.d(tag, "doPlayAction: videoPlayThread id=${playThread?.id}")
                }
            }
        } catch (e: Throwable) {
            Diagnostics.logger.e(tag, "doPlayAction: ", e)
            // stop cancels pending actions first, so the Error emission queued right after it is
            // not cancelled. onVideoPlaybackError emits Error again and calls the listener.
            stop("doPlayAction start play error ${e.message}")
            emitStatus(PlaybackState.Error(e))
            onVideoPlaybackError(e)
        }finally {
            playLock.set(false)
        }
    }

    /**
     * 所有对外暴露的播放控制（如重新准备、切换等）统一通过此方法进行排队执行，
     * @param block 需要在 scope 中执行的动作，包含播放的各种操作
     * 保证调用顺序和串行执行。
     * 同时避免在外部直接使用 launch 导致的时间顺序和并发问题。
     */
    private fun launchAction(block: suspend CoroutineScope.() -> Unit) {
        // Each job is recorded so that stop can cancel it before it runs.
        addPendingAction(
            scope.launch(
                block = block
            ),
        )
    }

    fun position(): Long {
        // Microseconds from getDurationUs are divided down to milliseconds, for example 2_500_000
        // becomes 2500; returns 0 without a video thread.
        return playThread?.let { it.getDurationUs() / 1000 } ?: 0L
    }

    fun setOnPlaybackError(listener: ((Throwable) -> Unit)?) {
        this.onPlaybackError = listener
    }

    fun scopeValue(): CoroutineScope {
        return scope
    }

    fun setVolume(volume: Float) {
        // Not stored: no effect while muted or before an audio thread exists, and later threads do
        // not receive this value.
        audioThread?.setVolume(volume)
    }




    val preloadedInfo2: PreparedMediaInfo?
        get() = preloadedInfo


    /**
     * 处理音频播放错误事件
     */
    fun onAudioPlaybackError(e: Throwable) {
        Diagnostics.logger.i(tag, "onAudioPlaybackError() called with: e = $e")
        onAudioError?.invoke(e)
    }

    fun onRenderFirstFrame() {
        Diagnostics.logger.i(tag, "onRenderFirstVideoFirstFrame() called")
        // The audio thread is signalled before the listener runs.
        audioThread?.signalRenderDone()
        onFirstFrame?.invoke()
    }

    /**
     * 处理当前视频播放完成事件
     */
    fun onCurrentVideoPlayFinished(currentMediaItem: PlaylistItem) {
        // Reports the index of the finished item as the playlist currently sees it, which may
        // differ from the current pointer.
        val currentIndex: Int = playlist.indexOf(
            currentMediaItem
        )

        Diagnostics.logger.i(tag, "onCurrentVideoPlayFinished $currentMediaItem, index=$currentIndex")
        onVideoFinished?.invoke(
            currentIndex
        )

    }

    /**
     * 处理视频播放错误事件
     */
    fun onVideoPlaybackError(e: Throwable) {
        Diagnostics.logger.i(tag, "onVideoPlaybackError() called with: e = $e")
        // Threads are not stopped here; isPlaying becomes false because playing is cleared.
        playing = false
        emitStatus(PlaybackState.Error(e))
        onPlaybackError?.invoke(e)
    }

    /**
     * 播放暂停
     *
     * @param continuePlayback 是否以后继续播放
     */
    fun pause(continuePlayback: Boolean = false) {
        // Repeated pauses are ignored, so the first call's continuePlayback wins. For example,
        // pause(true) then pause(false) leaves playIfResume true.
        if(paused){
            return
        }
        Diagnostics.logger.d(tag, "pause: playIfResume=$continuePlayback")
        paused = true
        playIfResume = continuePlayback
        // No thread is called here; the threads are woken again through doPlayAction's resume
        // branch.
        emitStatus(PlaybackState.Paused)
    }



    /**
     * 播放当前媒体
     */
    fun play() {
        Diagnostics.logger.d(
            tag,
            "play: enqueue action"
        )
        // Nothing happens synchronously; doPlayAction runs when the queued job reaches scope.
        launchAction { doPlayAction() }
    }



    /**
     * 智能预加载下一个媒体
     * @param changeMediaAfterLoaded 是否切换到下一个媒体并在加载后通知播放线程
     */
    fun preloadNext(changeMediaAfterLoaded: Boolean) {

            // 1. 检查是否正在加载
            if (this.preloading) {
                // Returns while a preload or smooth-switch prepare is still running, so only one
                // preparation writes preloadedInfo at a time.
                Diagnostics.logger.i(tag, "preloadNextMedia: 加载中: $preloading")
                return
            }


            // 2. 获取当前媒体和下一个媒体
            val currentMediaItem = playlist.getCurrent()

            // 3. 获取下一个媒体（不移动当前位置）
            val nextMediaItem = playlist.getNextOrNull()
            // currentMediaItem was read before any pointer move, so a failed load can restore it.
            Diagnostics.logger.d(tag, "preloadNextMedia: currentPrepared=${preparedInfo?.media}, next=${nextMediaItem}," +
                    "list=${playlist.items}")


            // 2. 检查是否还有下一个媒体,检查是否已经加载过下一个媒体了
            /**
             * 拿预加载的媒体信息，和这个下一个媒体进行媒体信息对比
             */
            if (
                nextMediaItem != null
                && preloadedInfo?.media?.mediaUri == nextMediaItem.mediaUri) {
                // Already loaded: with changeMediaAfterLoaded, the pointer advances and the thread
                // is signalled at once without preparing again.
                if (changeMediaAfterLoaded) {
                    //是有下一个媒体在通知渲染线程切换视频， 是临近切换
                    Diagnostics.logger.d(tag, "preloadNextMedia: loaded already")
                    playlist.switchToNextOrNull()
                    playThread?.setNextMediaReady(true)
                } else {
                    Diagnostics.logger.d(tag, "preloadNextMedia: NO notify")
                    //不需要通知
                }
                return
            }

            // The pointer moves before loading. For example, current index 2 becomes 3 now and is
            // set back to item 2 if the prepare throws.
            val nextMedia = if (changeMediaAfterLoaded) {
                //切换指针到新媒体
                playlist.switchToNextOrNull()
            } else {
                // 只预准备，不切换指针
                playlist.getNextOrNull()
            }
            // With no next item, for example at the end of a non-looping list, nothing is prepared
            // and the thread is not signalled.
            if (nextMedia == null) {
                Diagnostics.logger.i(tag, "preloadNextMedia: NO MORE media")
                return
            }

            Diagnostics.logger.d(tag, "preloadNextMedia: next=$nextMedia")

           // preloading is raised before the job is launched, and the previous preload is
           // cancelled and its result released so that only one preloaded item is held.
           this.preloading = true
            preloadJob?.cancel()
            preloadedInfo?.release()
            preloadedInfo = null
            this.preloadJob = ioScope.launch {
                try {
                    // 加载下一个媒体
                    this@PlayerManager.preloadedInfo = preparer.prepare(nextMedia)
                    Diagnostics.logger.d(tag, "preloadNextMedia: loaded")
                } catch (e: Throwable) {
                    Diagnostics.logger.e(tag, "preloadNextMedia: ", e)
                    //出现错误时回切到之前的当前媒体
                    playlist.setCurrentItem(currentMediaItem)
                } finally {
                    // Runs on success, failure and cancellation. A failed load leaves
                    // preloadedInfo null, so the thread receives false instead of true.
                    setPreloading(false)
                    if (changeMediaAfterLoaded) {
                        //准备好下一个播放的媒体了，给播放线程发信号,准备好数据了
                        playThread?.setNextMediaReady(preloadedInfo != null)
                    } else {
                        Diagnostics.logger.d(tag, "preloadNextMedia: NO notify")
                        //不需要阻拦播放线程
                    }
                    this@PlayerManager.preloadJob = null
                }

        }

    }


    /**
     * Prepare current playable media by parsing MediaMetadata.
     */
    fun prepare() {

        // Runs on the calling thread; prepareAsync moves it onto the IO scope.
        Diagnostics.logger.d(
            tag, "prepare: " +
                    "currentPreparedMediaInfo =${preparedInfo?.media}")

        try {
            //释放旧的对象
            preparedInfo?.release()
            // Cleared before prepareCurrent, so if it throws preparedInfo stays null and
            // ensurePrepared returns null.
            preparedInfo = null
            //有过成功分析过的媒体，重新准备更新状态
            preparedInfo = preparer.prepareCurrent()

        } catch (e: Throwable) {
            //invoke media error
            Diagnostics.logger.e(tag, "prepare failed. 读取和解析媒体信息失败", e)
            //挂错误状态
            emitStatus(PlaybackState.Error(e))
            // onVideoPlaybackError emits Error again and calls the error listener.
            onVideoPlaybackError(e)
            return
        }

        // 在 scope 中异步回调准备结果
        scope.launch {
                // Read when the callback runs, so a newer prepare finishing in between is the one
                // reported.
                if (preparedInfo2 != null) {
                    try {
                        // Width and height come from the prepared track info.
                        this@PlayerManager.onSizeChanged?.invoke(
                            preparedInfo2!!.trackInfo.width, preparedInfo2!!.trackInfo.height )
                        //播放索引回调
                        val currentIndex = playlist.getCurrentIndex()
                        onPlaylistIndex?.invoke(currentIndex)
                    } catch (e: Throwable) {
                        //invoke media error
                        Diagnostics.logger.e(tag, "prepare: ", e)
                        Diagnostics.issueReporter.report("prepare callback ${e.message}")

                        //挂错误状态
                        onVideoPlaybackError(e)
                    }
                } else {
                    // A null result is reported as an IllegalStateException through the normal
                    // error path.
                    Diagnostics.issueReporter.report("prepare currentPreparedMediaInfo is null")
                    onVideoPlaybackError(IllegalStateException("currentPreparedMediaInfo is null!!."))
                }

        }


    }

    fun prepareAsync() {
        Diagnostics.logger.i(tag, "prepareAsync() called")
        // invoke media on prepared
        ioScope.launch {
            prepare()
        }

    }

    /**
     * These playlist edits do not touch the threads, preparedInfo or preloadedInfo.
     */
    fun insertMediaUris(position: Int, mediaUris: List<MediaUri>) {
        playlist.addItemsAtPosition(position, mediaUris)
    }




    fun removeMediaAt(position: Int) {
        playlist.removeMediaAt(position)
    }

    fun addMedia(media: MediaUri) {
        playlist.addMedia(media)
    }

    fun insertMedia(
        position: Int,
        media: MediaUri
    ) {
        playlist
            .insertMedia(
                position, PlaylistItem(media)
            )
    }
    fun setMuted(mute: Boolean) {
        // The flag takes effect when threads are next created. A live audio thread is told only
        // while isPlaying is true, and unmuting does not create a missing audio thread.
        this.muted = mute
        // 仅在播放状态中才通知音频线程
        if (isPlaying()) {
            audioThread?.setMuted(mute)
        }
    }

    fun setPreloadedInfo(preloaded: PreparedMediaInfo?) {
        // Replaces the field without calling release on the previous value.
        this.preloadedInfo = preloaded
    }


    fun setOnVideoSizeChanged(listener: ((width:Int,height:Int) -> Unit)?) {
        this.onVideoSizeChanged = listener
    }

    fun getOnVideoSizeChanged(): ((Int, Int) -> Unit)? {
        return onVideoSizeChanged
    }

    fun getOnMediaChanged(): ((PlaylistItem) -> Unit)? {
        return onMediaChanged
    }

    fun getOnPlayStart(): (() -> Unit)? {
        return onPlayStart
    }

    fun getOnPlaylistIndex(): ((Int) -> Unit)? {
        return onPlaylistIndex
    }

    fun getOnPosition(): ((Long) -> Unit)? {
        return onPosition
    }

    fun getOnSizeChanged(): ((Int, Int) -> Unit)? {
        return onSizeChanged
    }

    /**
     * 暂停时若要求恢复后继续播放，则重新开始播放
     */
    fun autoResumePlay() {
        // Two queue hops: this action queues play, whose doPlayAction then takes the resume branch
        // because paused is still true.
        if (playIfResume && paused) {
            launchAction {
                Diagnostics.logger.d(tag, "autoResumePlay")
                play()
            }
        }
    }

    /**
     * 判断是否允许自动播放下一个媒体
     * 自动下一个播放条件：列表循环打开 或 不是列表最后一条
     */
    fun isAutoNextAllowed(): Boolean {
        // Example: with 3 items, at the end and loop on, this is true; with a single item at the
        // end it is false even with loop; when smoothSwitchEnabled is false, every case is false.
        val loopAllow = playlist.isEndOfPlayList() && (playlist.items.size != 1) && loop
        val notEndToNext = !playlist.isEndOfPlayList()
        return smoothSwitchEnabled&& (loopAllow || notEndToNext);
    }

    fun setOnFirstFrame(listener: (() -> Unit)?) {
        this.onFirstFrame = listener
    }

    fun setOnPlayStart(listener: (() -> Unit)?) {
        this.onPlayStart = listener
    }

    fun setOnPlaylistIndex(listener: ((Int) -> Unit)?) {
        this.onPlaylistIndex = listener
    }

    fun moveMedia(from: Int, to: Int) {
        playlist.moveItemPosition(from, to)
    }

    fun setOnVideoFinished(listener: ((Int) -> Unit)?) {
        this.onVideoFinished = listener
    }
    fun setOnSizeChanged(listener: ((Int, Int) -> Unit)?) {
        this.onSizeChanged = listener
    }

    /**
     * 结束当前的一切播放线程
     * @param reason 停止的原因
     * @param afterStop 停止后的回调
     */
    fun stop(reason: String = "stopped by user", afterStop: (() -> Unit)? = null) {
        // Pending actions are cancelled before the threads stop, so no queued doPlayAction
        // recreates them. playThread is cleared, and afterStop runs, only after the video thread
        // reports completion. playing and audioThread are cleared at once. paused is cleared after
        // the threads are told to stop, so paused threads are woken and end.
        Diagnostics.logger.d(tag, "stop: $reason")
        //去停视频编解码，采集，渲染线程
        cancelPendingActions()
        val stoppingThread = this.playThread
        stoppingThread?.stopPlay(
            reason,
            {
                // afterStop runs first, then playThread is cleared only if no other thread has
                // been assigned since stop began.
                afterStop?.invoke();
                if (playThread === stoppingThread) playThread = null
            })
        //去停音频播放线程
        this.audioThread?.stopPlay(reason)
        // Cleared at once, unlike playThread, which waits for the video thread's callback.
        audioThread = null
        paused = false
        playing = false
    }
    /**
     * 更新状态并通过状态流异步发送。
     */
    fun emitStatus(newStatus: PlaybackState) {
        // status changes synchronously, but the emission is queued. A stop that runs before the
        // queued job starts cancels it, leaving statusFlow on its previous value.
        status = newStatus

        launchAction { statusFlow.emit(newStatus) }
    }

    fun setLoop(loop: Boolean) {
        Diagnostics.logger.d(
            tag, "playlist loop"
        )
        // Both places are set: the playlist uses isLoopAll, and isAutoNextAllowed uses loop.
        playlist.isLoopAll = loop
        this.loop = loop
    }

    fun setPreloading(preloading: Boolean) {
        this.preloading = preloading
    }

    fun isEnabled(): Boolean {
        return enabled;
    }

    fun setScaleTypeCenterCrop(isCenterCrop: Boolean, useMediaCodec: Boolean) {
        Diagnostics.logger.i(tag, "setScaleTypeCenterCrop() called with: isCenterCrop = $isCenterCrop, useMediaCodec = $useMediaCodec")
        // Reset first, so every call ends with centerCrop true only in the first branch. The three
        // cases set scaleType to -1, 1 and 0 respectively, and nothing is set when renderer is
        // null.
        this.centerCrop = false
        if (isCenterCrop && useMediaCodec) {
            this.centerCrop = true
            this.renderer?.scaleType = -1
        }else if (isCenterCrop) {
            this.renderer?.scaleType = 1
        } else {
            this.renderer?.scaleType = 0
        }
    }
    fun getCurrentMedia(): PlaylistItem? {
        return playlist.getCurrentOrNull()
    }



    fun isPlaying(): Boolean {
        // Example: after pause the video thread may still run, but this returns false because
        // paused is set.
        return playing && (playThread?.isRunning() ?: false) && !paused;
    }

    fun setLooping(looping: Boolean) {
        this.looping = looping
        // Pushed to live threads as well as stored for threads created later.
        this.playThread?.setLooping(looping)
        this.audioThread?.setLooping(looping)
    }

    fun getCurrentIndex(): Int {
        return playlist.getCurrentIndex()
    }


    fun getStatus(): PlaybackState {
        return status
    }

    /**
     * The mutable flow itself is returned, so callers can also emit into it.
     */
    fun getStatusFlow(): MutableStateFlow<PlaybackState> {
        return statusFlow
    }

    fun getDuration(): Long {
        // getCurrentPosition is divided by 1000, and the result is 0 when there is no video
        // thread.
        return playThread?.getCurrentPosition()?.div(1000) ?: 0
    }

    fun getPaused(): Boolean {
        return paused
    }

    fun getTag(): String {
        return tag
    }

    fun isLooping(): Boolean {
        return looping
    }

    fun isCenterCrop(): Boolean {
        return centerCrop
    }

    fun isAudioReady(): Boolean {
        return audioReady
    }

    /**
     * 设置是否启用无缝切换
     */
    fun setSmoothSwitchEnabled(enabled: Boolean) {
        this.smoothSwitchEnabled = enabled
    }

    fun setMediaUris(mediaUris: List<MediaUri>) {
        playlist.replacePlaylist(mediaUris)
    }

    fun getMediaUris(): List<MediaUri?>? {
        return playlist.getMediaUris()
    }

    fun setOnMediaChanged(listener: ((PlaylistItem) -> Unit)?) {
        this.onMediaChanged = listener
    }

    fun ensurePrepared(): PreparedMediaInfo? {
        // Prepares synchronously on the caller's thread, and only when nothing is prepared yet.
        if (preparedInfo == null) {
            Diagnostics.logger.w(tag, "start prepare...")
            prepare()
        }
        return preparedInfo
    }

    companion object


    /**
     * 播放指针所在的媒体：删除当前项后指针已落在它后面那一项上。列表为空时只记日志。
     */
    fun playNext() {
        // Replays the item under the current pointer. Example: index 4 calls playAt(4, false),
        // which takes the stop-and-recreate path; an index below 0 only logs.
        val index = playlist.getCurrentIndex()
        if (index < 0) {
            Diagnostics.logger.i(tag, "playNext: 无视频可切换")
            return
        }
        playAt(index, false)
    }

    fun tryPlayNext() {
        launchAction {
            Diagnostics.logger.d(
                tag, "tryPlayNext"
            )
            // The pointer moves inside the queued action. play then queues doPlayAction, which
            // resumes a paused session or returns without creating threads when a thread is
            // already playing.
            if(playlist.switchToNextOrNull() != null) {
                play()
            }
        }
    }

}
