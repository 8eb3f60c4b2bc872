/*
 * Plays a list of clips in order on one XVideoElement, each clip repeated a configured number of
 * times, from a "path,count,path,count" string. onProgress handles the final 2000 of each pass: it
 * keeps the clip looping or queues the next path with moveSourceNext. onPlayFinish then counts the
 * finished pass and advances curIndex. The two callbacks share curIndex, playNum and
 * checkingProgress. checkingProgress is set by onProgress and cleared by onPlayFinish, so the end
 * check runs once per pass. Results: 0 continue, -1 unknown source, 1 list finished and reset, 2
 * last clip ending.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import app.util.StringUtil
import com.misadex.ipspace.wallpaper.engine.element.XVideoElement
import com.wx.desktop.renderdesignconfig.scene.Utils
import logging.Logger3

class CombineVideo(private val videoElement: XVideoElement, sParam: String) {
    data class VideoParam(val path: String, val playNum: Int)
    interface VideoCombineCallback{

    }

    private var curIndex = 0
    private var playNum = 0
    private var checkingProgress = false
    private var callback: VideoCombineCallback?= null
    //播放列表
    val videoList = mutableListOf<VideoParam>()
    //路径转处理的map
    private val srcToIndexMap = mutableMapOf<String, Int>()

    init {
        Logger3.d("CombineVideo", "init")
        loadParam(sParam)
    }

    /**
     * Removes from the element each listed source whose path is not in unloadRes; paths in
     * unloadRes are kept.
     */
    fun unloadVideos(unloadRes: MutableList<String>){
        videoList.forEach { videoParam ->
            if (!unloadRes.contains(videoParam.path)) {
                videoElement.removeSource(videoParam.path)
            }
        }
    }

    fun getFirstPath(): String {
        // Returns an empty string for an empty list rather than throwing.
        return if (videoList.size == 0) ""
        else videoList[0].path
    }

    fun getCurIndex(): Int {
        // An out-of-range index is written back as 0, so later reads also start from the first
        // clip.
        if (curIndex >= videoList.size) {
            curIndex = 0
        }
        return curIndex
    }

    /**
     * @param playIndex 多视频循环路径信息获取，根据该值计算当前播放路径，多视频时，取得路径表示平台需要进行切换
     */
    fun onPlayFinish(playIndex: Int): Int {
        Logger3.i("CombineVideo", "onPlayFinish() called with: playIndex = $playIndex")
        checkingProgress = false
        val src = videoElement.getPathAt(playIndex)
        val idx = srcToIndexMap[src]
        // An unknown path returns -1 and leaves the counters unchanged.
        if (idx == null) {
            logVideoList("video play finish nat same,src=${src}")
            return -1
        }
        Logger3.d("CombineVideo", "onPlayFinish: idx=$idx; map=$srcToIndexMap")
        videoElement.setLooping(true)
        //计数加一，判断大于某次数，播放下一个视屏
        playNum++
        if (playNum >= videoList[curIndex].playNum) {
            if (curIndex >= videoList.size - 1) {
                resetPlayState()
                return 1
            } else {
                curIndex++
                playNum = 0
            }
        }
        return 0
    }

    /**
     * @param playIndex 多视频循环路径信息获取，根据该值计算当前播放路径，多视频时，取得路径表示平台需要进行切换
     */
    fun onProgress(playIndex: Int, currentPos: Long, duration: Long): Int {
        val src = videoElement.getPathAt(playIndex)

        // Guards the videoList[curIndex] reads below.
        if(videoList.size <= curIndex){
            Logger3.d("CombineVideo", "onProgress videolist size less:${videoList.size},$curIndex")
            return -1
        }
        //跟播放的视频不一致
        if (videoList[curIndex].path != src) {
            logVideoList("video play progress nat same,src=${src}")
            return -1
        }

        //判断离结束还有两秒
        if (!checkingProgress && currentPos > duration - 2000) {
            // The check runs once per play-through, in the final 2000 of duration. The flag stays
            // set until onPlayFinish clears it.
            checkingProgress = true
            Logger3.d(
                "CombineVideo", "onProgress 组合视频播放完一次结束前2秒判断:${(playNum + 1)},${videoList[curIndex].playNum}"
            )
            // playNum + 1 counts the pass now ending. If more passes remain, the clip keeps
            // looping.
            if (playNum + 1 < videoList[curIndex].playNum) {
                videoElement.setLooping(true)
            } else {
                // The last clip on its final pass returns 2 and queues nothing.
                if (curIndex >= videoList.size - 1) return 2
                else {
                    val from = videoList[curIndex + 1].path
                    val to = videoList[curIndex].path
                    // The next clip's path is passed first, and looping is set to the inverse of
                    // the result.
                    val needCallback = videoElement.moveSourceNext(from, to)
                    Logger3.d("CombineVideo", "onProgress: from=$from, toPath=$to")
                    videoElement.setLooping(!needCallback)

                }
            }
        }
        return 0
    }

    fun play(): Boolean {
        // Returns the result of playNext for the first clip, or false when the list is empty.
        return if (videoList.size <= 0) {
            Logger3.e("CombineVideo", "play list is null")
            false
        } else {
            Logger3.d("CombineVideo", "play: ${videoList[0].path}")
            videoElement.playNext(videoList[0].path)
        }
    }

    fun playFirst() {
        // Requires a non-empty list, because videoList[0] throws otherwise.
        val from = videoList[0].path
        val to = videoList[getCurIndex()].path
        Logger3.d("CombineVideo", "playFirst: from=$from, to=$to")
        val needCallback = videoElement.moveSourceNext(from, to)
        videoElement.setLooping(!needCallback)
    }




    //重置播放参数
    fun resetPlayState() {
        Logger3.d("CombineVideo", "playParamReset")
        // checkingProgress is not cleared here; onPlayFinish and loadParam clear it.
        curIndex = 0
        playNum = 0
    }

    fun logVideoList(text: String) {
        var s = "$text==当前组合视频：index=${curIndex},路径:"
        videoList.forEach { s += "${it.path}," }
        Logger3.d("CombineVideo", s)
    }

    fun loadParam(sParam: String) {
        Logger3.i("CombineVideo", "combineVideo reset sParam = $sParam")
        // All state is cleared first, so calling this again replaces the playlist.
        videoList.clear()
        srcToIndexMap.clear()
        callback = null
        curIndex = 0
        playNum = 0
        checkingProgress = false
        if (!StringUtil.isEmpty(sParam)) {
            sParam.split(",").apply {
                // Pairs are read at even indices. "a,2,b,3" gives indices 0 and 2. A lone "a"
                // still yields index 0 with count 1. In "a,2,b" only index 0 is read, so b is
                // dropped. A non-numeric count makes parseInt throw.
                for (index in 0 until (size - 1).coerceAtLeast(1) step 2) {
                    val playNum =
                        if (index + 1 < this.size) Integer.parseInt(this[index + 1]) else 1
                    val path = Utils.getAssetPath(this[index])
                    videoList.add(VideoParam(path, playNum))
                    Logger3.d("CombineVideo", "combineVideo reset: idx=${videoList.size - 1}, num=$playNum, path=$path")
                    // If a path appears twice, the map keeps its last index.
                    srcToIndexMap[path] = videoList.size - 1
                }
            }
        } else {
            Logger3.w("CombineVideo", "combineVideo reset param empty")
        }
    }

    override fun toString(): String {
        return "CombineVideo(videoElement=$videoElement, curIndex=$curIndex, playNum=$playNum, isCheckProgress=$checkingProgress, videoList=$videoList, srcToIndexMap=$srcToIndexMap)"
    }

}
