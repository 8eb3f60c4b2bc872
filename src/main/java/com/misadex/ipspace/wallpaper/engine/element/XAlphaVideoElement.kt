/*
 * Wraps an alpha video render element for a scene. The constructor sets up a builder with the
 * source paths, looping, zero volume and listeners, and create() later builds the element and adds
 * it to the scene manager. The first prepare callback enables the wrapper, then, on the scene
 * scope, applies order, position, alpha and scale, records duration and may start playback. A
 * playlist listener keeps the preloaded paths, which isPreloaded and playNext use to seek by
 * index.
 */
package com.misadex.ipspace.wallpaper.engine.element

import com.misadex.ipspace.wallpaper.SceneManager
import com.oplus.renderdesign.element.AlphaVideoElement
import com.oplus.renderdesign.element.ElementBuilder
import kotlinx.coroutines.launch
import logging.Logger3
import app.media.crypto.MediaUri

/**
 * 视频的封装
 */
class XAlphaVideoElement(
    sceneManager: SceneManager,
    src: List<String>,
    x: Float,
    y: Float,
    order: Float,
    loop: Boolean,
    autoPlay: Boolean,
    onLoadedListener: AlphaVideoElement.OnPreparedListener?,
    frameListener: AlphaVideoElement.OnFrameAvailableListener?,
    completionListener: AlphaVideoElement.OnCompletionListener?
) : XElement<AlphaVideoElement>(sceneManager) {
    /**
     * Stays 0 until the first prepare callback fills it from getCurrentPosition, truncated to Int.
     */
    var duration = 0
    /**
     * Replaced whole by PlaylistListener; while empty, isPreloaded is false for every path.
     */
    var playlist: List<String> = emptyList()
    val isAutoPlay = autoPlay // 是否创建完成后直接播放
    var prepared = false
    var onLoadedListener: AlphaVideoElement.OnPreparedListener? = onLoadedListener
    /**
     * Listener setters fall back to this builder only while baseElement is still null, so
     * listeners set then reach the element at build time.
     */
    private var builder: ElementBuilder.AlphaVideoElementBuilder? = null

    init {
        isEnabled = false
        // An empty src list throws here, since index 0 is read.
        resSrc = src[0]
        val videoList = mutableListOf<MediaUri>()
        for (path in src) {
            videoList.add(MediaUri.ofExternal(path))
        }
        builder = ElementBuilder.AlphaVideoElementBuilder(sceneManager.scope.coroutineContext)
            .withElementId("AlphaVideo$id")
            .withMediaUris(videoList)
            .withLooping(loop)
            .withVolume(0f) //默认没有透明度
            .withSeekListener(object : AlphaVideoElement.OnPreparedListener {
                override fun onPrepared(currentIndex: Int) {
                    Logger3.d("XAlphaVideoElement", "视频 onprepared:$currentIndex")
                    // isEnabled starts false, so only the first prepare runs the setup below;
                    // later prepares, such as after a seek, only log.
                    if (isEnabled) return // 已经enable过了，直接return
                    isEnabled = true
                    sceneManager.scope.launch {
                        this@XAlphaVideoElement.onLoadedListener?.onPrepared(currentIndex)
                        // Uses the stored order, position and alpha fields, so values changed
                        // before prepare are the ones applied.
                        setOrderAndApply(this@XAlphaVideoElement.order)
                        setPosition(x, y)
                        updateAlpha(alpha)
                        applyScale()
                        prepared = true
                        this@XAlphaVideoElement.duration = baseElement?.getCurrentPosition()!!.toInt()
                        if (isAutoPlay) { baseElement?.onEnter() }
                    }
                }
            })
        // Optional listeners are handed to the builder only when given.
        if(frameListener!=null) builder?.withFrameListener(frameListener)
        if(completionListener!=null) builder?.withCompletionListener(completionListener)
        this.x = x; this.y = y; this.order = order
        Logger3.d("XAlphaVideoElement", "load video=$src")
    }



    /**
     * Single-path form; it wraps src in a one-item list for the primary constructor.
     */
    constructor(
        sceneManager: SceneManager,
        src: String,
        x: Float = 0f,
        y: Float = 0f,
        order: Float = 0.0f,
        loop: Boolean = true,
        autoPlay: Boolean = true,
        onLoadedListener: AlphaVideoElement.OnPreparedListener? = null,
        frameListener: AlphaVideoElement.OnFrameAvailableListener? = null,
        completionListener: AlphaVideoElement.OnCompletionListener? = null
    ) :
            this(
                sceneManager,
                listOf(src),
                x,
                y,
                order,
                loop,
                autoPlay = autoPlay,
                onLoadedListener = onLoadedListener,
                frameListener=frameListener,
                completionListener=completionListener
            )


    suspend fun create() : XAlphaVideoElement  {

        // An element destroyed before create runs is never built or added to the scene.
        if (isDestroyed()) {
            Logger3.d("XAlphaVideoElement", "场景,视频已销毁才进线程创建,返回$resSrc")
            return this
        }
        baseElement = builder?.build(sceneManager.context)
        // From here on, playlist follows the element's updates.
        baseElement?.setOnPlaylistUpdateListener(PlaylistListener(this))
        sceneManager.addElement(this)
        return this
    }

    class PlaylistListener(private val element: XAlphaVideoElement) :
        AlphaVideoElement.OnPlaylistUpdateListener {
        override fun onPlaylistUpdated(list: List<String>) {
            Logger3.d("XAlphaVideoElement", "预加载修改资源列表回调:$list")
            element.playlist = list
        }
    }

    /**
     * 是否有预加载资源
     *
     * @param path 视频素材
     * @return boolean 是否存在这样的素材
     */
    fun isPreloaded(path: String,isPrint:Boolean=true): Boolean {
        // Exact string match against the last list the element reported.
        return if (!playlist.contains(path)) {
            if (isPrint) Logger3.d("XAlphaVideoElement", "预加载列表里没有这个视频:$path")
            false
        } else true
    }

    /**
     * 播放下一个视频
     *
     * @param path  下一个视频
     * @param bLoop 是否循环
     */
    suspend fun playNext(path: String, bLoop: Boolean): Boolean  {
        // Returns false without changing looping when the path is not preloaded.
        if(!isPreloaded(path)) return false
        baseElement?.setLooping(bLoop)
        // Seeks by playlist position: with playlist [a, b, c] and path c, this calls seekTo(2).
        baseElement?.seekTo(playlist.indexOf(path))
        return true
    }

    /**
     * The Boolean result of playNext is dropped here.
     */
    fun playNextCoroutine(path: String, bLoop: Boolean) {
        sceneManager.scope.launch {
            playNext(path, bLoop)
        }
    }

    override fun destroy() {
        Logger3.d("XAlphaVideoElement", "基类删除视频:$resSrc")
        // Alpha goes to 0 before the base class destroys the element.
        updateAlpha(0f)
        super.destroy()
    }

    override fun pause() {
        // Pause mutes and resets the element; resume only calls onEnter.
        baseElement?.setVolume(0f)
        baseElement?.onReset()//TODO 切换后台暂停还是重置
    }

    override fun resume() {
        baseElement?.onEnter()
    }

    /**
     * Goes to the live element once built, else to the builder for use by create.
     */
    fun setFinishListener(listener: AlphaVideoElement.OnCompletionListener) {
        if (baseElement != null) {
            baseElement?.setOnCompletionListener(listener)
        } else {
            builder?.withCompletionListener(listener)
        }
    }

    fun setProgressListener(listener: AlphaVideoElement.OnFrameAvailableListener) {
        if (baseElement != null) {
            baseElement?.setOnFrameAvailableListener(listener)
        } else {
            builder?.withFrameListener(listener)
        }
    }

    fun setRepeatFinishListener(listener: AlphaVideoElement.OnVideoRepeatListener) {
        if (baseElement != null) {
            baseElement?.setOnVideoRepeatListener(listener)
        } else {
            builder?.withVideoRepeatListener(listener)
        }
    }

    override fun toString(): String {
        return "XAlphaVideoElement:" + super.toString()
    }
}
