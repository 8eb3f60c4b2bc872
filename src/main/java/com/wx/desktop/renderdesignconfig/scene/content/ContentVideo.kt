/*
 * Plays a scene's video content through one XVideoElement that preloads every path the content may
 * show. createElement loads the change rows and their TriggerChecks, builds the element and
 * CombineVideo, then launches create; the prepared callback binds dialogues and starts the
 * content. Completion and repeat callbacks both go to onPlayEnd, which either counts plays of the
 * change video or counts plays of the content's own video. onTrigger starts open clips on unlock
 * and passes other messages to the trigger checks. changingPath is the shared flag that keeps a
 * change, an open clip and the content's own video from overlapping.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import app.util.StringUtil
import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XVideoElement
import com.misadex.ipspace.wallpaper.event.InteractionEventType
import com.misadex.ipspace.wallpaper.event.TriggerType
import com.misadex.ipspace.wallpaper.event.bean.TriggerMsgObject
import com.oplus.renderdesign.element.VideoElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniOpenContent
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneVideo
import com.wx.desktop.renderdesignconfig.ini.bean.IniVideoChange
import com.wx.desktop.renderdesignconfig.scene.ContentLimitChecker
import com.wx.desktop.renderdesignconfig.scene.DialogueCheckNew
import com.wx.desktop.renderdesignconfig.scene.OpenDialogueManager
import com.wx.desktop.renderdesignconfig.scene.ResManager
import com.wx.desktop.renderdesignconfig.scene.SceneCdCache
import com.wx.desktop.renderdesignconfig.scene.TriggerCheck
import com.wx.desktop.renderdesignconfig.scene.Utils
import com.wx.desktop.renderdesignconfig.scene.constant.ContentResType
import com.wx.desktop.renderdesignconfig.scene.constant.DeadType
import kotlinx.coroutines.launch
import logging.Logger2

/**
 * 普通视频内容. ini.res is one video or "path,count,path,count..." that CombineVideo plays in turn. Every
 * finished play counts for the PLAYNUM death and the CONTENT_NUM triggers. The change rows of this video
 * (IniVideoChange with iD = ini.id, check params "triggerId,playCount,res" as for spine) play another video
 * when a trigger fires; on unlock an open-screen clip (IniOpenContent, OpenContentChooser) plays with its
 * open dialogue. changeType 1 cuts to the new video at once, any other value plays it after the current one.
 */
class ContentVideo(sceneManager: SceneManager, private val ini: IniSceneVideo, key: String) :
    ContentBase<VideoElement, XVideoElement>(sceneManager, key) {
    private val logTag = "ContentVideo"
    /**
     * Created in createElement; onPlayEnd and the frame listener use it with !!, so they depend on
     * createElement having run first.
     */
    private var combineVideo: CombineVideo? = null
    /**
     * Built in createElement; until then an unlock finds no open clip.
     */
    private var openChooser: OpenContentChooser? = null
    /**
     * Replaced when a change with a positive dialogue group starts; the previous manager is
     * disposed first.
     */
    private var openDialogue: OpenDialogueManager? = null
    /**
     * Created on the first bindDialogue call and afterwards only reset with the file name of the
     * video now playing.
     */
    private var dialogueCheck: DialogueCheckNew? = null
    /**
     * Change rows in ascending order, without rows that need second resources when those are
     * absent.
     */
    private val changes = mutableListOf<IniVideoChange>()
    private val triggerChecks = mutableListOf<TriggerCheck>()

    /** The change or open-screen video playing now, null while the content's own video plays. */
    private var changingPath: String? = null
    /**
     * Taken from the chosen change's playEnd; when true the content dies after the change instead
     * of going back to its own video. Open clips set it to false.
     */
    private var changeEnds = false
    /**
     * Completed plays of the change video, counted against changeCount.
     */
    private var changePlays = 0
    private var changeCount = 0
    /**
     * Source index reported by the last frame; playChange queues a delayed change after the source
     * at this index.
     */
    private var playingIndex = 0

    /**
     * This block follows the field declarations, so the lists and flags are already set if init()
     * calls overridden methods.
     */
    init {
        init()
    }

    /**
     * Copies the video row into the iniCommon fields the base class reads, tagged as VIDEO.
     */
    override fun loadIniParams() {
        iniCommon.id = ini.id
        iniCommon.contentType = ContentResType.VIDEO.value
        iniCommon.deadDisappearParam = ini.deadDisappearParam
        iniCommon.deadParam = ini.deadParam
        iniCommon.pos = ini.pos
        iniCommon.delayTime = ini.delayTime
        iniCommon.appearParam = ini.appearParam
        iniCommon.layer = ini.layer
    }

    /**
     * For each change row of this content, creates one TriggerCheck per trigger id, and each
     * trigger's callback tries that change. For example, triggerID "3, 7" gives checks keyed key&3
     * and key&7. A blank or null triggerID keeps the change but gives it no trigger.
     */
    private fun loadChanges() {
        ResManager.getIniUtil()?.getAll(IniVideoChange::class.java)?.values
            ?.filter { it.id == ini.id }?.sortedBy { it.order }?.forEach { change ->
                if (change.needSecondRes > 0 && !ResManager.isHaveSecondRes()) return@forEach
                changes.add(change)
                // Blank pieces from empty lists or stray commas are dropped; a non-numeric id
                // throws NumberFormatException.
                for (id in (change.triggerID ?: "").split(",").filter { it.isNotBlank() }) {
                    triggerChecks.add(TriggerCheck(sceneManager, id.trim().toInt(), Utils.appendKeyIndex(key, id.trim().toInt())) {
                        tryChange(change)
                    })
                }
            }
    }

    /**
     * Non-empty check params in column order; the list index plus 1 forms the play-counter key
     * used in tryChange.
     */
    private fun changeParams(change: IniVideoChange): List<String> =
        listOf(change.checkParam1, change.checkParam2, change.checkParam3, change.checkParam4, change.checkParam5, change.checkParam6)
            .filter { !StringUtil.isEmpty(it) }

    /** The first check param whose content limit and data check pass plays its video; the rest are not tried. */
    private fun tryChange(change: IniVideoChange): Boolean {
        // Only one change or open clip plays at a time; a trigger that arrives during one is
        // ignored and returns false.
        if (changingPath != null) return false
        changeParams(change).forEachIndexed { index, checkP ->
            val param = checkP.split(",")
            // A param with fewer than three comma fields throws IndexOutOfBoundsException here.
            val res = param[2]
            if (!ContentLimitChecker.checkParamLimit(ContentResType.VIDEO.value, ini.id, res)) return@forEachIndexed
            val fileKey = Utils.appendKeyIndices(key, change.id, index + 1)
            // A missing designConfig counts as -1, so the param is skipped; only results of 1 or
            // more pass.
            if ((sceneManager.designConfig?.check(param[0].toInt(), fileKey) ?: -1) < 1) return@forEachIndexed
            // The play is recorded before playback starts, under the same key passed to
            // designConfig.check.
            SceneCdCache.getPlayNumCounter(fileKey).recordPlay()
            changeEnds = change.playEnd != 0
            // For example, "12,3,video/b.mp4" plays asset video/b.mp4 three times.
            playChange(Utils.getAssetPath(res), param[1].toInt(), change.changeType, change.openDialogueTrigger)
            return true
        }
        return false
    }

    /**
     * Does nothing until the element exists. Resets the repeat counters, then either switches at
     * once (changeType 1) or queues the path after the current source and turns looping off, so
     * the current video can complete and hand over.
     */
    private fun playChange(path: String, count: Int, changeType: Int, dialogueGroup: Int) {
        val video = element ?: return
        Logger2.d(logTag, "playChange $path x$count, changeType=$changeType")
        changingPath = path
        changePlays = 0
        // A count of 0 or less still plays once.
        changeCount = count.coerceAtLeast(1)
        if (changeType == 1) {
            video.playNext(path, false)
        } else {
            video.moveSourceNext(path, video.getPathAt(playingIndex))
            video.setLooping(false)
        }
        bindDialogue(path)
        if (dialogueGroup > 0) {
            openDialogue?.disposeAll()
            openDialogue = OpenDialogueManager(sceneManager, dialogueGroup)
        }
    }

    /**
     * Keys the dialogue check by file name only: "a/b/c.mp4,2,d.mp4,1" gives "a/b/c.mp4" and then
     * "c.mp4".
     */
    private fun bindDialogue(path: String) {
        if (dialogueCheck == null) {
            dialogueCheck = DialogueCheckNew(sceneManager, Utils.cast(this))
        }
        dialogueCheck?.reset(ContentResType.VIDEO.value, ini.id, path.substringBefore(',').substringAfterLast('/'))
    }

    /** One play of the video at index ended (a repeat while looping, a completion otherwise). */
    private fun onPlayEnd(index: Int) {
        // Completion and repeat callbacks both arrive here with the index of the source that
        // ended.
        val video = element ?: return
        val path = video.getPathAt(index)
        val changing = changingPath
        // The change video is replayed until changePlays reaches changeCount. With a count of 3,
        // it replays after the first and second ends and hands back after the third.
        if (changing != null && path == changing) {
            if (++changePlays < changeCount) {
                video.playNext(changing, false)
                return
            }
            // Clearing changingPath lets tryChange and unlock clips run again.
            changingPath = null
            openDialogue?.disposeAll()
            if (changeEnds) {
                deadAnimation()
                return
            }
            // Hands back to the content's own sequence, restores ini's looping flag and dialogue
            // key, and restarts each trigger's content timer.
            combineVideo?.resetPlayState()
            combineVideo?.play()
            video.setLooping(ini.isLoop > 0)
            bindDialogue(ini.res)
            for (trigger in triggerChecks) {
                trigger.startContentTimer()
            }
            return
        }
        // Only plays of the content's own video reach this point, so only they count toward the
        // PLAYNUM death and CONTENT_NUM triggers.
        playNum++
        if (deadParam?.type == DeadType.PLAYNUM && playNum >= deadParam!!.playNum) {
            deadAnimation()
            return
        }
        // With a single source there is no sequence to advance.
        if (combineVideo!!.videoList.size > 1) {
            combineVideo?.onPlayFinish(index)
        }
        // any stops at the first check that returns true.
        triggerChecks.any { it.matchContentNum(playNum) }
    }

    /**
     * An unlock while no change is playing plays a free open clip once and keeps the content alive
     * afterwards; if no clip is free, or the message is something else, it goes to the trigger
     * checks.
     */
    override fun onTrigger(msg: TriggerMsgObject) {
        // Unlocking shows an open-screen clip when one is free of its cooldowns.
        if (msg.msgType == TriggerType.PHONE_EVENT.value && msg.phoneEventType == InteractionEventType.UNLOCK.value
            && changingPath == null
        ) {
            val open = openChooser?.openContent
            if (open != null) {
                changeEnds = false
                playChange(Utils.getAssetPath(open.path), 1, open.changeType, open.dialogueId)
                return
            }
        }
        triggerChecks.any { it.matchTriggerMsg(msg) }
    }

    /**
     * Change rows must be loaded before the path list is built, because their videos are preloaded
     * too.
     */
    override fun createElement() {
        loadChanges()
        openChooser = OpenContentChooser(this, ini.id)
        val pos = Utils.parsePoint(ini.pos)
        // Every video this content may play is preloaded: its own ("path,count,..."), its changes' and its open clips.
        val own = ini.res.split(",").filterIndexed { i, _ -> i % 2 == 0 }
        // Takes the third field of each check param of every loaded change; rows dropped in
        // loadChanges are not preloaded.
        val changeRes = changes.flatMap { change -> changeParams(change).map { it.split(",")[2] } }
        val openRes = ResManager.getIniUtil()?.getAll(IniOpenContent::class.java)?.values?.filter { it.iD == ini.id }?.map { it.res } ?: listOf()
        // Own res "a.mp4,2,b.mp4,1" contributes a.mp4 and b.mp4 (even indices). distinct keeps a
        // file shared by several lists only once and keeps the own videos first.
        val paths = (own + changeRes + openRes).map { Utils.getAssetPath(it) }.distinct()
        // Layer 1500 gives z 1.5; looping follows ini.isLoop > 0.
        element = XVideoElement(
            sceneManager, paths, pos.x, pos.y, ini.layer / 1000f, ini.isLoop > 0, true,
            object : VideoElement.OnPreparedListener {
                override fun onPrepared(index: Int) {
                    bindDialogue(ini.res)
                    start()
                }
            },
            object : VideoElement.OnFrameAvailableListener {
                override fun onFrameAvailable(index: Int, duration: Long, position: Long) {
                    // Progress goes to CombineVideo only for its own multi-video sequence, not
                    // while a change or clip plays.
                    playingIndex = index
                    if (changingPath == null && combineVideo!!.videoList.size > 1) {
                        combineVideo?.onProgress(index, position, duration)
                    }
                }
            },
            object : VideoElement.OnCompletionListener {
                override fun onCompletion(index: Int) {
                    onPlayEnd(index)
                }
            })
        // Looping sources report each repeat here, so repeats are counted by onPlayEnd just like
        // completions.
        element!!.setRepeatFinishListener(object : VideoElement.OnVideoRepeatListener {
            override fun onVideoRepeat(index: Int) {
                onPlayEnd(index)
            }
        })
        combineVideo = CombineVideo(element!!, ini.res)
        // create is launched only after combineVideo is assigned, so callbacks that use
        // combineVideo!! find it set.
        sceneManager.scope.launch {
            element?.create()
        }
    }

    /**
     * Trigger timers are cancelled first so none starts a change during teardown; then dialogues
     * stop and the base destroy runs.
     */
    override fun destroy(bForce: Boolean) {
        for (trigger in triggerChecks) {
            trigger.cancelTimers()
        }
        openDialogue?.disposeAll()
        dialogueCheck?.stop(bForce)
        super.destroy(bForce)
    }
}
