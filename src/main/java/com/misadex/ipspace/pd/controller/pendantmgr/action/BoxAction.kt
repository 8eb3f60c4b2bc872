/*
 * Decides which kind of box or text bubble the pendant view shows, and plays them in order.
 * checkBoxShow loads a list of BoxBean entries off the main thread. A non-empty list replaces the
 * playback queue in boxBeanList and its head goes to showBubbleByType. An empty list or a failed
 * load falls back to checkErrorBoxAction. showBubbleByType dispatches on the bean's type. For type
 * 1, showTextBubble turns the text into TextBubble entries in bubbleList, and the main-looper
 * handler shows and closes them one at a time. When the view reports a closed box through
 * onCloseBox, the head of the queue is dropped, and the next entry is shown or a show result is
 * reported.
 */
package com.misadex.ipspace.pd.controller.pendantmgr.action

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.misadex.ipspace.pd.controller.config.ini.EventTimer
import com.misadex.ipspace.pd.controller.config.ini.MsgObject
import com.misadex.ipspace.pd.controller.config.ini.MsgTypeReplace
import com.misadex.ipspace.pd.model.LocalPrefs
import com.misadex.ipspace.pd.model.PendantModel
import com.misadex.ipspace.pd.view.widget.PendantView
import com.wx.desktop.common.ini.constant.InteractionEventType
import com.wx.desktop.common.util.SpUtils
import java.security.InvalidParameterException
import java.util.ArrayList
import java.util.LinkedList
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import dialogue.DialogueLoader
import report.EventReporter
import listener.BoxListener
import bean.BoxBean
import bean.TextBubble
import logging.Logger3

/**
 * Implements BoxListener so the view can call back through onCloseBox when a note box or text
 * bubble it was given closes.
 */
open class BoxAction(pendantView: PendantView) : BoxListener {
    private val model: PendantModel
    /**
     * Nullable and reassigned by showTextBubble, yet set from the constructor argument, so every
     * non-null assertion on it holds unless something assigns null.
     */
    private var pendantView: PendantView?
    private var boxBeanList: MutableList<BoxBean>? = null // 播放控制列表


    /**
     * Playback queue whose head is the box most recently handed to showBubbleByType. onCloseBox
     * pops the head and shows the next one.
     */
    private val eventTimer: EventTimer?

    private val scope: CoroutineScope


    /**
     * Text bubbles waiting to be shown by the handler. Entries are removed once shown, and the
     * whole list is cleared if showing one throws.
     */
    private val bubbleList: MutableList<TextBubble> = LinkedList() // 展示气泡列表


    /**
     * Bound to the main looper, so each view call it makes runs on the UI thread whatever thread
     * sent the message. Message 0 shows the next bubble; message 1 closes the current one and
     * chains to the next.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_SHOW_BUBBLE_TYPE_QIPAO -> {
                    Logger3.log.d(TAG, "QpHandler MSG_SHOW_BUBBLE")
                    showBubbleView()
                }

                // Posted with the bubble's duration as delay by showBubbleWithMsg, so each bubble
                // stays up for that many milliseconds before the next is shown.
                MSG_SHOW_BUBBLE_TYPE_QIPAO_CLOSE -> {
                    Logger3.log.i(TAG, "QpHandler MSG_CLOSE_BUBBLE ")
                    pendantView!!.closeTextBubble()
                    if (!bubbleList.isEmpty()) {
                        Logger3.log.i(TAG, "QpHandler 继续播放气泡")
                        showBubbleView()
                    }
                }
            }
        }
    }

    /**
     * model, eventTimer and scope are all taken from the view's controller and owner once here, so
     * they keep these instances even if pendantView is later reassigned.
     */
    init {
        this.pendantView = pendantView
        model = pendantView.controller.model // 块业务数据
        eventTimer = pendantView.controller.eventTimer
        this.scope = pendantView.owner.scope
    }

    /**
     * Overwrites fields on the bean returned by config (background, type 1, text type 0, duration
     * 3), forcing it onto the text-bubble path. A missing bean throws on the non-null assertion,
     * and the exception is caught and logged.
     */
    @Synchronized
    private fun showChuFaBox(msgObject: MsgObject) {
        try {
            val boxBean: BoxBean? = model.config.getBoxBeanByMsg(msgObject.msg)
            boxBean!!.bgRes = msgObject.bgRes
            val msg = boxBean.txt
            Logger3.log.i(TAG, "showChuFaTypeBox  msg: $msg")
            if (msg != null && "" != msg) {
                boxBean.type = 1
                boxBean.textType = 0
                boxBean.duration = 3
                showBubbleByType(boxBean)
            }
        } catch (e: Exception) {
            Logger3.log.e(TAG, "showChuFaTypeBox: ", e)
        }
    }

    /**
     * Only runs when the controller reports activation. Exceptions, including
     * InvalidParameterException from createBubbleWithDuration, go to issueReporter instead of
     * propagating to showBubbleByType.
     */
    private fun showTextBubble(view: PendantView?, boxBean: BoxBean) {
        pendantView = view
        if (!view!!.controller.activation.isActivated()) {
            Logger3.log.w(TAG, "showTextBubble Not Activate not show.")
            return
        }
        try {
            val msg = getRandomBubbleMsg(boxBean)
            if (msg.isNotEmpty()) {
                createBubbles(boxBean, msg)
                sendShowBubbleMessage()
            } else {
                Logger3.log.e(TAG, "showTextBubble: empty msg. boxBean=$boxBean")
            }
        } catch (e: Exception) {
            val errMsg = "BoxAction showTextBubble:  " + e.message
            Logger3.issueReporter.report(errMsg, e)
        }
    }

    // 获取气泡列表
    private fun getDialogueBeanList(context: Context, eventFlag: String?): List<BoxBean> {
        // Runs on Dispatchers.IO from checkBoxShow. The loader is consulted only when
        // pushConfigCenter is available, and the animation fallback applies only when it returned
        // nothing.
        Logger3.log.i(TAG, "getDialogueBean")
        var boxBeanList: List<BoxBean>? = null
        if (model.pushConfigCenter.isAvailable(context)) {
            val dialogueLoader = DialogueLoader(model)
            boxBeanList = dialogueLoader.loadDialogue(model.pushConfigCenter, eventFlag, pendantView)
        }
        Logger3.log.i(TAG, "getDialogueBean boxBeanList size : " + (boxBeanList?.size ?: 0))
        // Copies into a fresh mutable list, so a null loader result becomes an empty list rather
        // than a null.
        val boxBeanListTmp: MutableList<BoxBean> = ArrayList(boxBeanList ?: emptyList())
        if (boxBeanListTmp.size == 0) { //没数据就用动作
            val animName = pendantView!!.getCurrentAnimName()
            Logger3.log.i(TAG, "getDialogueBean animName : $animName")
            val boxBean: BoxBean? = pendantView!!.controller.config.getBoxBeanByAnim(animName)
            if (boxBean != null) {
                boxBeanListTmp.add(boxBean)
            }
        }
        return boxBeanListTmp
    }


    // 展示气泡列表
    fun showBoxList(boxBeanListTmp: List<BoxBean>?) {
        // A null or empty input returns early and leaves the current queue and anything on screen
        // untouched.
        if (boxBeanListTmp.isNullOrEmpty()) {
            Logger3.log.w(TAG, "showBoxList boxBeanListTmp isNullOrEmpty: $boxBeanListTmp")
            return
        }
        // The queue object is reused: cleared and refilled with a copy, so later changes to the
        // caller's list do not affect playback.
        if (boxBeanList == null) {
            boxBeanList = ArrayList<BoxBean>()
        } else {
            boxBeanList!!.clear()
        }
        boxBeanList!!.addAll(boxBeanListTmp)
        Logger3.log.i(
            TAG,
            "showBoxList 添加到播放气泡列表 size ：" + boxBeanList!!.size + " ,播放第一个：" + boxBeanList!![0]
        )
        showBubbleByType(boxBeanList!![0])
    }

    /**
     * Fallback for when no box is available. A prompt from promptHelper takes precedence; only
     * when none is shown are phone events reported and the screen and absolute clocks notified.
     */
    private fun checkErrorBoxAction(eventFlag: String?) {
        Logger3.log.i(TAG, "checkBoxShow getDialogue 获取到状态气泡对象为空 处理 ")
        if (!model.controller.activation.isActivated()) {
            return
        }

        scope.launch {
            try {
                // checkPrompt runs on the IO dispatcher; the rest of the block resumes on the
                // scope's own dispatcher.
                val pair = withContext(Dispatchers.IO) {
                    pendantView!!.promptHelper.checkPrompt(pendantView!!.getPromptState())
                }
                Logger3.log.i(
                    TAG,
                    "checkBoxShow 处理操作提示气泡 ：" + pair.first + " : second : " + pair.second
                )
                if (pair.first) {
                    val prompt = pendantView!!.promptHelper.getPrompt(pair.second)
                    if (prompt != null) {
                        pendantView!!.promptHelper.showPrompt(prompt)
                        return@launch
                    }
                }

                // "USER_PRESENT" and "screen_on_event" both report UNLOCK, "exit_app" reports
                // BACKDESKTOP, and any other flag reports nothing.
                if ("USER_PRESENT" == eventFlag || "screen_on_event" == eventFlag) {
                    EventReporter.report(
                        "ini_phone_event",
                        InteractionEventType.UNLOCK
                    )
                } else if ("exit_app" == eventFlag) {
                    EventReporter.report(
                        "ini_phone_event",
                        InteractionEventType.BACKDESKTOP
                    )
                }
                if (eventTimer!!.screenClockHandlerList != null) {
                    eventTimer.notifyAllScreenClock()
                    eventTimer.notifyAllAbsClock()
                }
            } catch (throwable: Throwable) {
                Logger3.log.e(TAG, "onError Throwable", throwable)
            }
        }
    }

    /**
     * checkBoxShow calls this only with a non-empty list, so the null branch never triggers from
     * there.
     */
    private fun onBoxBeansLoaded(boxBeanList: List<BoxBean>?) {
        Logger3.log.i(TAG, "checkBoxShow getDialogue 获取到状态气泡对象是否为空 : " + (boxBeanList == null))
        if (boxBeanList != null) {
            showBoxList(boxBeanList)
        }
    }

    // 构建气泡
    private fun createBubble(boxBean: BoxBean, msg: String?) {
        // Empty pieces are skipped, e.g. "A;;B" split on ';' yields an empty middle part that
        // produces no bubble.
        if (msg.isNullOrEmpty()) {
            Logger3.log.e(TAG, "createBubble: msg is empty")
            return
        }
        Logger3.log.i(TAG, "createBubble: $msg")

        val textBubble =
            if (msg.contains(",")) { // 可能需要设置时长
                createBubbleWithDuration(boxBean, msg.split(","))
            } else {
                // 没有逗号，默认时长
                TextBubble.create(3000L, msg, boxBean)
            }

        Logger3.log.i(TAG, "createBubble add bubble : $textBubble")
        bubbleList.add(textBubble)
    }

    /**
     * 气泡有配置时长，解析msg+","+time(秒) 的消息，分割得到时长ms.
     */
    private fun createBubbleWithDuration(boxBean: BoxBean, messages: List<String>): TextBubble {
        // Only the first two comma parts are used. "Hello,2.5" gives text "Hello" and 2.5 × 1000 =
        // 2500 ms. "Hello,x" keeps the default 3000 ms after logging the NumberFormatException.
        var msg: String? = ""
        var duration = 3000L

        msg = messages[0]
        try {
            if (messages.size > 1) {
                duration = messages[1].toFloat().times(1000).toLong()
            }
        } catch (e: NumberFormatException) {
            Logger3.log.w(
                TAG,
                "createBubbleWithConfigedDuration messages[1] is not a number:" + messages[1]
            )
        }

        // A blank text part, e.g. " ,2", throws. showTextBubble catches it and reports it, and no
        // show message is sent for that call.
        if (msg.isBlank()) {
            throw InvalidParameterException("empty msg " + messages)
        }

        return TextBubble.create(duration, msg, boxBean)
    }

    // 构建气泡列表，msg字段用分号分割创建多个气泡
    private fun createBubbles(boxBean: BoxBean, msg: String) {
        // "A;B,4" yields two bubbles, "A" for 3000 ms and "B" for 4000 ms, queued in that order.
        if (msg.contains(";")) {                // 以分号分隔作为多条消息
            msg.split(";")
                .forEach { createBubble(boxBean, it) }
        } else {
            createBubble(boxBean, msg)
        }
    }

    /**
     * Returns the first bubble whose type is 1 even if it sits behind others; otherwise the head
     * of the list. This can play bubbles out of insertion order.
     */
    private fun findStoryBubble(): TextBubble? {
        if (bubbleList.isEmpty()) {
            Logger3.log.w(TAG, "findStoryBubbleOrDefault: 无气泡")
            return null
        }

        // 存在剧情气泡，直接展示
        val storyBubble = bubbleList.firstOrNull { it.type == 1 }
        if (storyBubble != null) {
            Logger3.log.i(TAG, "findStoryBubbleOrDefault 存在剧情气泡 $storyBubble")
            return storyBubble
        }

        // 不存在剧情，找第一个
        if (bubbleList.isNotEmpty()) {
            Logger3.log.i(TAG, "findStoryBubbleOrDefault 不存在剧情 取默认第1个")
            return bubbleList[0]
        }

        return null
    }

    /**
     * Collects the non-empty values among txt, txt2 and txt3, then picks one uniformly. With txt
     * and txt3 set, the list has size 2 and the index is 0 or 1. Returns "" when all three are
     * null or empty.
     */
    private fun getRandomBubbleMsg(boxBean: BoxBean): String {
        var msg = ""
        val msgList = ArrayList<String?>()

        boxBean.txt?.let {  if ( it.isNotEmpty()) msgList.add(it) }
        boxBean.txt2?.let { if ( it.isNotEmpty()) msgList.add(it) }
        boxBean.txt3?.let { if ( it.isNotEmpty()) msgList.add(it) }

        if (msgList.size > 0) {
            val rand = Random().nextInt(msgList.size)
            msg = msgList[rand].toString()
            Logger3.log.i(TAG, "getRandomBubbleMsg $rand,msg=$msg")
        }
        return msg
    }


    /**
     * Called each time a text bubble is shown. Only state code 7 has an effect: removing
     * "monthly_card_overdue_state" from pendantStateMgr.
     */
    private fun initStateOnClose(stateId: Int) {
        if (stateId == 7) {
            Logger3.log.i(TAG, "initStateOnClose 月卡即将过期状态移除")
            model.pendantStateMgr.removeState("monthly_card_overdue_state")
        }
    }

    /**
     * 是否异常关闭
     *
     * @return 异常关闭时返回true
     */
    private fun isExceptionClose(showId: Int, duration: Long): Boolean {
        // Reads the show time that showBubbleByType stored under the same key pattern. If nothing
        // is stored, closeTime stays 0, so shownMillis is the whole epoch time and the check
        // returns false.
        val showPlanIdTime = "showPlanIdTime_$showId"
        var closeTime: Long = 0
        val lastShowTime = LocalPrefs.getString(showPlanIdTime)
        if (!TextUtils.isEmpty(lastShowTime)) {
            closeTime = lastShowTime!!.toLong()
        }
        val time = System.currentTimeMillis()
        val shownMillis = time - closeTime
        // Example: shown at T and closed at T + 1200 with duration 3000 gives 1200 < 3000, so the
        // close counts as early and result "1" is reported.
        val checkResult = shownMillis < duration
        Logger3.log.i(
            TAG,
            "isExceptionCloseCheck 检查异常关闭气泡 可以显示时长 : " + duration + " ,当前气泡仅显示了 :" + shownMillis + " , 是否被异常关闭： " + checkResult
        )
        if (checkResult) {
            model.controller.coroutineScope.launch {
                try {
                    model.pushConfigCenter.reportShowResult(showId, 0, "1")
                } catch (e: Throwable) {
                    Logger3.log.e(TAG, "isExceptionCloseCheck: ", e)
                }
            }

            return true
        }
        return false
    }

    /**
     * Runs on the main thread via the handler. Placeholders are replaced again at display time, so
     * the text reflects the current data, not the data from when the bubble was queued.
     */
    private fun showBubbleView() {
        try {
            Logger3.log.i(TAG, "showBubbleView  bubbleSize: " + bubbleList.size)

            val textBubble = findStoryBubble()
            if (textBubble == null) {
                Logger3.log.w(TAG, "showBubbleView: 无气泡.")
                return
            }
            Logger3.log.i(TAG, "showBubbleView 气泡 $textBubble")


            val rePlaceMsg = MsgTypeReplace().rePlaceMsg(
                model.config.dataListener,
                model.iniPendant,
                textBubble.msg
            )
            showBubbleWithMsg(textBubble, rePlaceMsg)

            //  显示完成后删除
            bubbleList.remove(textBubble)
        } catch (e: Exception) {
            // Any failure drops all queued bubbles, so a bad entry cannot be retried forever.
            bubbleList.clear()
            Logger3.log.e(TAG, "showBubbleView msgList.clear() : ", e)
        }
    }

    /**
     * Does nothing on an empty list, which ends the show–close chain.
     */
    private fun sendShowBubbleMessage() {
        if (bubbleList.isNotEmpty())
            handler.sendEmptyMessage(MSG_SHOW_BUBBLE_TYPE_QIPAO)
    }

    /**
     * 展示文字提示框
     *
     * @param newMsg 展示的文字内容
     */
    private fun showBubbleWithMsg(textBubble: TextBubble, newMsg: String?) {
        // Text that is empty or still contains "{ }" after placeholder replacement is not shown.
        // No close timer is scheduled in that case; the next queued bubble is requested unless a
        // show or close message is already pending.
        if (newMsg.isNullOrEmpty() || newMsg.contains("{ }")) {
            Logger3.log.w(
                TAG,
                "showBubbleWithMsg contains({ }) cancel show, newMsg=$newMsg "
            )
            if (!handler.hasMessages(MSG_SHOW_BUBBLE_TYPE_QIPAO_CLOSE) &&
                !handler.hasMessages(MSG_SHOW_BUBBLE_TYPE_QIPAO)
            ) {
                // The show message posted here is handled only after showBubbleView removes the
                // skipped bubble, so it does not pick that same bubble again.
                sendShowBubbleMessage()
            }
            return
        }
        // Cancels any pending show or close message, so only one close timer is ever active for
        // the bubble now shown.
        handler.removeCallbacksAndMessages(null)
        textBubble.msg = newMsg
        // A bubble without a style gets the default bubble style.
        if (textBubble.style.isNullOrEmpty()) textBubble.style = QIPAO_STYLE
        pendantView!!.showBubble(textBubble, this)
        initStateOnClose(textBubble.stateCode)
        handler.sendEmptyMessageDelayed(
            MSG_SHOW_BUBBLE_TYPE_QIPAO_CLOSE,
            textBubble.duration
        )
        Logger3.log.i(
            TAG,
            "showBubbleWithMsg type=${textBubble.type} , 显示完将移除本次气泡:" + textBubble.msg
        )
    }

    /**
     * 对播放过的气泡做处理
     *
     * @param showId 气泡ID
     */
    override fun onCloseBox(showId: Int, duration: Long) {
        // Zero or negative ids, and a queue never filled by showBoxList, are ignored, so nothing
        // is popped or reported for them.
        if (showId <= 0) {  // 取默认气泡，showId为0 不处理
            Logger3.log.i(TAG, "onCloseBox 不处理关闭提示框 showId : $showId")
            return
        }

        if (boxBeanList == null) {
            Logger3.log.i(TAG, "onCloseBox boxBeanList == null！")
            return
        }

        // Cancels pending bubble messages before the queue advances.
        handler.removeCallbacksAndMessages(null)

        // Stored as "<id>_<current millis>", e.g. "12_<millis>", under a single key that each
        // close overwrites.
        LocalPrefs.putString(
            "closePlanIdTime",
            "${showId}_${System.currentTimeMillis()}",
        )

        Logger3.log.i(TAG, "onCloseBox 处理关闭提示框 showId=$showId") // 可能是上次未播完的气泡
        if (boxBeanList!!.size > 0) {
            // 未处理， 正常是第一个，
            Logger3.log.i(TAG, "onCloseBox 删除已播放的 气泡： " + boxBeanList!![0])
            // Assumes the head is the box that just closed, since showBubbleByType was last called
            // with boxBeanList[0].
            boxBeanList!!.remove(boxBeanList!![0])
        }

        // An early close discards the rest of the queue instead of showing the next box.
        if (isExceptionClose(showId, duration)) {
            boxBeanList!!.clear()
            Logger3.log.w(TAG, "onCloseBox 异常关闭 清除所有气泡列表")
            return
        }

        if (boxBeanList!!.size > 0) {
            Logger3.log.i(
                TAG,
                "onCloseBox 处理关闭提示框 显示下一个气泡 : " + boxBeanList!![0]
            )
            showBubbleByType(boxBeanList!![0])
        } else {
            Logger3.log.i(
                TAG,
                "onCloseBox 气泡列表已播放完 判断为：查看但未响应推送 激活另一条数据"
            )
            // Reached only after a full playthrough. Result "2" is reported on the controller's
            // coroutine scope, and failures are logged.
            model.controller.coroutineScope.launch {
                try {
                    // 激活另一条对象
                    // 判断为：查看但未响应推送
                    model.pushConfigCenter.reportShowResult(
                        showId,
                        0,
                        "2"
                    )
                } catch (ex: Throwable) {
                    Logger3.log.e(TAG, "onCloseBox: ", ex)
                }
            }
        }
    }


    /**
     * Waits 500 ms before loading. A non-empty list is shown. An empty list or any thrown error
     * goes to checkErrorBoxAction instead, so callers never see the exception.
     */
    suspend fun checkBoxShow(context: Context, eventFlag: String?) {
        Logger3.log.i(TAG, "checkBoxShow start   eventFlag : $eventFlag")
        delay(500)

        try {
            val boxBeanList = withContext(Dispatchers.IO) {
                getDialogueBeanList(context, eventFlag)
            }

            if (boxBeanList.isNotEmpty()) {
                Logger3.log.i(TAG, "checkBoxShow onSuccess : $eventFlag")
                onBoxBeansLoaded(boxBeanList)
            } else {
                Logger3.log.i(
                    TAG,
                    "checkBoxShow boxBeanList empty: eventFlag=$eventFlag"
                )
                checkErrorBoxAction(eventFlag)
            }
        } catch (e: Throwable) {
            Logger3.log.e(TAG, "checkBoxShow onError : " + e.message)
            checkErrorBoxAction(eventFlag)
        }
    }

    /**
     * Cancels pending show and close messages and drops queued bubbles; a bubble already on screen
     * is not closed here.
     */
    fun clearMsgList() {
        Logger3.log.i(TAG, "clearMsgList   ")
        handler.removeCallbacksAndMessages(null)

        bubbleList.clear()
    }

    /**
     * Returns early when the bean is null or the pendant's visibility is 8, the value of Android's
     * View.GONE.
     */
    fun showBubbleByType(boxBean: BoxBean?) {
        if (boxBean == null) {
            Logger3.log.e(TAG, "showBubbleByType  不显示气泡 boxBean null")
            return
        }
        if (pendantView!!.getPendantVisibility() == 8) {
            Logger3.log.e(TAG, "showBubbleByType  不显示气泡 挂件隐藏中")
            return
        }

        // Records the show time for positive planIds; isExceptionClose compares against it later
        // to detect an early close.
        if (boxBean.planId > 0) {
            LocalPrefs.putString(
                "showPlanIdTime_" + boxBean.planId,
                System.currentTimeMillis().toString()
            )
        }
        val type = boxBean.type
        val rePlaceMsg = MsgTypeReplace().rePlaceMsg(
            model.config.dataListener,
            model.iniPendant,
            boxBean.txt
        )
        // Writes the placeholder-replaced text back into the bean, so showTextBubble and later
        // displays use the replaced text.
        boxBean.txt = rePlaceMsg
        Logger3.log.i(
            TAG, "showBubbleByType: $type 文字类型 : " + boxBean.textType + " ,内容: " + boxBean.txt +
                    " ,getPicType : " + boxBean.picType
        )
        // Type 1 goes through the bubble queue. Types 2 and 3 pass this as the close listener, so
        // only those and the text path report back through onCloseBox. Types 4 and 5 do not.
        when (type) {
            1 -> showTextBubble(pendantView, boxBean)
            2, 3 -> pendantView!!.showNoteBox(boxBean, this)
            4 -> pendantView!!.showDefaultBox(boxBean)
            5 -> pendantView!!.showLinkBox(
                boxBean.txt,
                PendantView.LINK_BOX_WIDTH,
                PendantView.LINK_BOX_HEIGHT
            )

            else -> Logger3.log.e(TAG, "showBubbleByType: unknown type=$type")
        }
    }

    /**
     * Maps types to view close calls: 1 closes the text bubble, 2, 3 and 5 the note box, 4 the
     * toast box, and -1 all three. Any other value closes nothing.
     */
    fun closeQiPaoBox(boxType: Int) {
        when (boxType) {
            1 -> {
                pendantView!!.closeTextBubble()
            }

            2, 3, 5 -> {
                pendantView!!.closeNoteBox()
            }


            4 -> {
                pendantView!!.closeToastBox()
            }
        }
        if (boxType == -1) {
            Logger3.log.i(TAG, "closeQiPaoBox boxType -1 close all box")
            pendantView!!.closeTextBubble()
            pendantView!!.closeToastBox()
            pendantView!!.closeNoteBox()
        }
    }


    open fun doChuFaTypeEvent(model: PendantModel, msgObject: MsgObject?) {
        Logger3.log.i(
            TAG,
            "doChuFaTypeEvent msgObject=null:" + (msgObject == null) +
                    " 免打扰已开启 : " + (!SpUtils.isNoDisturbState()) +
                    " 挂件未激活 ：" + (!model.controller.activation.isActivated())
        )
        // Proceeds only when msgObject is present, SpUtils.isNoDisturbState() returns true and the
        // pendant is activated. The log line prints the negated values.
        if (msgObject == null || !SpUtils.isNoDisturbState() || !model.controller.activation.isActivated()) {
            Logger3.log.e(TAG, "doChuFaTypeEvent  处理逻辑层触发状态消息 条件不符合 退出")
            return
        }
        try {
            Logger3.log.i(
                TAG,
                "doChuFaTypeEvent  msgObject.msgType: " + msgObject.msgType + "  interactionEventName :  " + msgObject.interactionEventName
            )

            // Only message types 0, 4 and 5 show a box; other types are ignored.
            when (msgObject.msgType) {
                0, 4, 5 -> showChuFaBox(
                    msgObject
                )
            }
        } catch (e: Exception) {
            Logger3.log.e(TAG, "doChuFaTypeEvent: ", e)
        }
    }

    companion object {

        private const val TAG = "BoxAction"

        /**
         * what codes for the main-looper handler: 0 shows the next queued bubble and 1 closes the
         * current one.
         */
        private const val MSG_SHOW_BUBBLE_TYPE_QIPAO = 0
        private const val MSG_SHOW_BUBBLE_TYPE_QIPAO_CLOSE = 1

        // 默认气泡样式
        private const val QIPAO_STYLE: String = "Box_Gj_Qph"
    }
}
