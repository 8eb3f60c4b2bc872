/*
 * Tracks daily screen usage in one in-memory ScreenDataModel: screen-on and unlock counts, plus
 * seconds used today and in the current session. The screen on, off and unlock methods update it,
 * and every update goes through a 2-second debounced subject that writes the model as JSON via
 * SpUtils. A day ends at 06:00 local time, which is kept in reFlushDataTime. When an event finds
 * that instant has passed, nextDaySaveData files the last persisted figures under their dates in a
 * separate map, then the counters reset and the next 06:00 is set. In other processes, save and
 * read requests go through the app's IPC client instead. initScreenInfo loads the persisted state.
 */
package com.wx.desktop.common.util

import app.util.ProcessUtil
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.wx.desktop.common.bean.PhoneDataBeat
import com.wx.desktop.common.bean.ScreenDataModel
import com.wx.desktop.common.bean.ScreenDateBean
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import logging.Logger2
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 屏幕使用数据记录
 */
class ScreenDataManager {

    /**
     * 是否已息屏且未解锁
     */
    private var isScreenOff = false

    /**
     * 是否按跨多天的方式推算数据
     */
    private var isRunOn = false

    /**
     * 是否已初始化
     */
    private var initialized = false

    /**
     * 数据对象
     */
    private val screenDataModel: ScreenDataModel = ScreenDataModel()

    /**
     * 隔天的数据
     */
    private var phoneDataMap: Map<String, PhoneDataBeat>? = null

    /**
     * One Gson instance does all the JSON work here: the saved model, the migrated old format and
     * the date-keyed archive map.
     */
    private val gson = Gson()

    /**
     * 保存数据的触发器
     */
    private val saveDataSubject: PublishSubject<ScreenDataModel> = PublishSubject.create()

    /**
     * 当前时间格式化规则
     */
    private var datePattern = "yyyy-MM-dd"

    /**
     * 当前时间格式化
     */
    private var dateFormat = SimpleDateFormat(datePattern, Locale.CHINA)

    /**
     * The subscription is made once, when the singleton is built, so every later publishScreenData
     * call reaches this writer.
     */
    init {
        // debounce keeps only the last event of a burst: if the screen turns on and is unlocked
        // within one second, there is a single write, 2000 ms after the unlock. The write runs on
        // the io scheduler.
        saveDataSubject.debounce(2000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(
            Schedulers.io()
        ).subscribe {
            // The emitted value is the live screenDataModel object, not a snapshot, so the JSON
            // holds whatever the fields contain when the write runs.
            val data = gson.toJson(it)
            Logger2.i(TAG, "saveData 保存屏幕数据 data=$data")
            // This key is what getLatestScreenData, nextDaySaveData and getLastScreenData read
            // back, so they see state up to one debounce window older than memory.
            SpUtils.setNewScreenData(data)
        }
    }

    /**
     * Holds the lazily created process-wide instance and the log tag.
     */
    companion object {

        private const val TAG = "ScreenDataManager"

        /**
         * 当前实例
         */
        @Volatile
        private var instance: ScreenDataManager? = null

        /**
         * 获取当前实例
         */
        fun getInstance(): ScreenDataManager {
            // Double-checked locking: the outer check skips the lock once the instance exists, and
            // the inner check stops two threads that both saw null from building two managers.
            // @Volatile makes the assigned instance visible to other threads.
            if (null == instance) {
                synchronized(ScreenDataManager::class.java) {
                    if (null == instance) {
                        instance = ScreenDataManager()
                    }
                }
            }
            // instance is a nullable var, so the cast turns it into the non-null return type. By
            // this point it has been assigned.
            return instance as ScreenDataManager
        }

    }

    /**
     * 请求保存实时屏幕数据到SP
     *
     */
    fun requestSaveTimeIntoHome() {
        // In any process other than the main one, the request is handed to the app's IPC client
        // and nothing is awaited. Only the main process changes the in-memory model.
        if (!ProcessUtil.isMainProcess()) {
            // The numeric arguments are passed to the IPC client exactly as written and are
            // interpreted on the receiving side.
            ContextUtil.getApp().ipcClient.requestAsync(
                2,
                15,
                ""
            )
        } else {
            saveTimeIntoHome()
        }
    }

    /**
     * 请求实时获取屏幕数据
     *
     * @return str string
     */
    fun getLatestScreenData(): String {
        // Outside the main process, the calling thread blocks on blockingGet until the IPC reply
        // arrives, and the reply is cast to String. Any failure of that call reaches the caller.
        return if (!ProcessUtil.isMainProcess()) {
            ContextUtil.getApp().ipcClient.requestSingle(
                2,
                28,
                ""
            ).blockingGet() as String
        } else {
            // The main process loads persisted data lazily on first read. Because initScreenInfo
            // leaves initialized false after an exception, a failed load is tried again on the
            // next call.
            if (!initialized) {
                initScreenInfo()
            }
            val screenDataStr = SpUtils.getNewScreenData()
            // Gson returns null for an empty saved string (nothing written yet by the debounced
            // save); the model in memory, which that save would write, is used then.
            val oldModal = gson.fromJson(screenDataStr, ScreenDataModel::class.java) ?: screenDataModel
            // The figures are recomputed for the current instant from the saved values. The result
            // is a copy of the in-memory model with six fields replaced, so nothing held in memory
            // changes here.
            val newModel = getNewModelByRefreshTime(oldModal)
            val newScreenData = gson.toJson(newModel)
            Logger2.i(
                TAG,
                "获取最新的屏幕数据：newScreenData = $newScreenData"
            )
            // Returns the JSON of the recomputed model. If getNewModelByRefreshTime returned null,
            // Gson writes the text null.
            newScreenData
        }
    }

    /**
     * 程序启动时，初始化老的手机数据
     *
     */
    fun initScreenInfo() {
        // Migration, load and publish must run in this order: the old-format data has to be
        // converted and written under the new key before that key is read below.
        Logger2.i(
            TAG,
            "initScreenInfo 程序启动时初始屏幕数据"
        )
        // Any exception is logged and swallowed. initialized then stays false and the model keeps
        // what it had before the failure.
        try {
            //兼容老的屏幕数据
            val old = SpUtils.getScreenData()
            // handlerOldScreenData empties the old key after converting it, so this migration
            // happens at most once per saved value.
            if (old.isNotEmpty()) {
                handlerOldScreenData(old)
            }
            //读取最新的数据
            val newScreenData = SpUtils.getNewScreenData()
            //默认解锁状态
            isScreenOff = false
            //初始化屏幕数据
            initScreenDataModel(newScreenData)
            //标记为已初始化
            initialized = true
            publishScreenData()
        } catch (e: Exception) {
            Logger2.e(
                TAG,
                "initScreenInfo 程序启动时初始屏幕数据错误 msg：${e.message}"
            )
        }
    }

    /**
     * 解锁
     *
     */
    fun updateUnlockInfo() {
        // Unlocking sets continueUseRecordTime and userPresentTime to the same instant.
        // getTimeRange later checks for this equality in the persisted data to decide whether to
        // fill in several days.
        val nowTime = System.currentTimeMillis()
        screenDataModel.apply {
            continueUseRecordTime = nowTime
            userPresentTime = nowTime
            // recordDataTime is the start of the interval that later screen-off or save calls
            // measure. Resetting it here means the session is counted from the unlock.
            recordDataTime = nowTime
            //解锁次数更新
            screenDataModel.todayUserPresentCount++
            //标志为解锁屏幕
            isScreenOff = false
            Logger2.d(
                TAG,
                "updateUnlockInfo 今日解屏次数： $todayUserPresentCount"
            )
            //当亮屏时间已经到隔日计算数据的时间，该次亮屏是跨天了，故新一天的解屏次数从1次开始
            if (screenOnTime >= reFlushDataTime) {
                // The archive step runs before the counters are cleared. It reads the last
                // persisted snapshot, not these fields.
                nextDaySaveData()
                screenDataModel.todayUseDuration = 0
                screenDataModel.todayUserPresentCount = 1
                screenDataModel.todayScreenOnCount = 1
                //依据当前时间获取下次隔天的时间
                screenDataModel.reFlushDataTime = getNextReFlushTime(nowTime)
            }
            //解锁屏幕的时候，这次点亮的总使用时长是0
            screenDataModel.nowUseDuration = 0
            // The log shows minutes by integer division, so 150 seconds shows as 2.
            Logger2.d(
                TAG,
                "updateUnlockInfo 今日使用时长/ 60(分钟) ： ${todayUseDuration / 60} ，今日解锁次数 ： $todayUserPresentCount"
            )
        }
        // Publishing after all fields change means the debounced write sees a consistent state for
        // this event.
        publishScreenData()
    }

    /**
     * 进入小窝时如果发现时间跨天需要即时对前一天时间数据进行累计保存
     *
     */
    fun saveTimeIntoHome() {
        // Banks the time used so far without waiting for a screen-off event. In the main process,
        // requestSaveTimeIntoHome ends up here.
        val nowTime = System.currentTimeMillis()
        val screenData = screenDataModel
        Logger2.d(
            TAG,
            "saveTimeIntoHome 进入小窝时判断是否跨天 : " + (nowTime > screenData.reFlushDataTime)
        )
        // Before the boundary, the stored total plus seconds since recordDataTime, taken modulo
        // 86400, becomes today's total. Example: 600 s stored and the record 120 s ago give 720.
        if (nowTime < screenData.reFlushDataTime) {
            //未达到隔日统计时间
            val todayUseDuration = getTodayUseDuration(
                screenData.reFlushDataTime,
                screenData.recordDataTime,
                screenData.todayUseDuration
            )
            // Because reFlushDataTime is still in the future, getCurrentUseDuration adds the same
            // elapsed seconds to the session length.
            screenData.nowUseDuration =
                getCurrentUseDuration(
                    screenData.reFlushDataTime,
                    screenData.recordDataTime,
                    screenData.nowUseDuration,
                    todayUseDuration
                )
            // recordDataTime advances only when the total grew. That stops the next call from
            // counting the same interval again, and leaves it in place when no whole second has
            // passed.
            if (todayUseDuration > screenData.todayUseDuration) {
                screenData.recordDataTime = nowTime
            }
            screenData.todayUseDuration = todayUseDuration
            Logger2.d(
                TAG,
                "saveTimeIntoHome 进入小窝时保存一下使用时间 今日使用总时间 / 60 (分钟): " + screenData.todayUseDuration / 60
            )
        } else {
            // The boundary has passed. The previous day is archived first, then today's figures
            // are rebuilt from the old boundary before it is replaced.
            Logger2.d(TAG, "saveTimeIntoHome 进入小窝时保存一下使用时间 已跨天 ")
            //已满足跨天
            //保存前一天的数据
            nextDaySaveData()

            // With the old boundary in the past, this returns seconds since that boundary modulo
            // 86400. A 06:00 boundary at 07:30 gives 5400, and the stored total is ignored.
            val todayUseDuration = getTodayUseDuration(
                screenData.reFlushDataTime,
                screenData.recordDataTime,
                screenData.todayUseDuration
            )
            screenData.todayUseDuration = todayUseDuration
            // The session length is set equal to the new day's total, as if the session began at
            // the boundary.
            screenData.nowUseDuration = screenData.todayUseDuration
            //解锁次数
            val todayUserPresentCount = getUserPresentCount(
                screenData.reFlushDataTime,
                screenData.todayUserPresentCount
            )
            // getUserPresentCount returns 1 here because the old boundary has passed, so the new
            // day counts one unlock.
            screenData.todayUserPresentCount = todayUserPresentCount
            //以最新的时间为准
            screenData.recordDataTime = nowTime
            //刷新下一次的数据同步时间 上面的getUserPresentCount需要用到上一次的数据同步时间，所以setReFlushDataTime必须在getUserPresentCount以下，否则计算不出最新解锁次数
            screenData.reFlushDataTime = getNextReFlushTime(nowTime)
        }
        // Both branches end by queuing the updated model for the debounced write.
        publishScreenData()
    }

    /**
     * 屏幕息屏
     *
     */
    fun updateScreenOffInfo() {
        // isScreenOff is set at the end of this method and cleared only by updateUnlockInfo and
        // initScreenInfo. A second screen-off without an unlock in between is ignored, so the same
        // interval is not added twice.
        if (isScreenOff) {
            Logger2.d(
                TAG,
                "updateScreenOffInfo 息屏了未解屏 不处理保存数据 "
            )
            return
        }
        // screenOffTime is stamped before the branch, so it is recorded whether or not the day
        // rolled over.
        val nowTime = System.currentTimeMillis()
        val screenData = screenDataModel
        //息屏时间
        screenData.screenOffTime = nowTime
        val reFlushDataTime = screenData.reFlushDataTime
        // Example before the boundary: a record time of 10:00:00 and screen-off at 10:05:30 add
        // 330 s to today's total. recordDataTime is not advanced here; the next unlock resets it.
        if (nowTime < reFlushDataTime) {
            //本次息屏时间减上次记录时间
            val diff = nowTime - screenData.recordDataTime
            // A negative difference, for instance after the clock was set back, adds nothing
            // rather than subtracting time.
            val val_continue = if (diff > 0) {
                (diff / 1000).toInt()
            } else {
                0
            }
            //未到隔天清理时间，今天的使用时间 +=本次点亮屏幕使用的时长
            screenData.todayUseDuration = screenData.todayUseDuration + val_continue
            //计算屏幕使用时长
            screenData.apply {
                // Because the boundary is still ahead, this adds the seconds since recordDataTime
                // to the stored session length. The already-updated today total passed in is only
                // used when the boundary has passed.
                nowUseDuration = getCurrentUseDuration(
                    reFlushDataTime,
                    screenData.recordDataTime,
                    screenData.nowUseDuration,
                    screenData.todayUseDuration
                )
            }
            Logger2.d(
                TAG,
                "updateScreenOffInfo 息屏 今日使用新增时长 / 60 (分钟)：" + val_continue / 60 + " ,今日使用总时长 / 60 (分钟): " + screenData.todayUseDuration / 60
            )
        } else {
            //保存前一天的数据
            nextDaySaveData()
            //本次息屏时间减隔天同步时间
            val diff = nowTime - screenData.reFlushDataTime
            //已跨天，所以今日使用时长只从上次隔天时间算起
            val todayUseDuration = if (diff > 0) {
                (diff / 1000).toInt()
            } else {
                0
            }
            // Usage is counted only from the old boundary. The modulo keeps it within one day: a
            // 06:00 boundary with screen-off at 06:20 gives 1200, and a gap of 90000 s becomes
            // 3600.
            screenData.todayUseDuration = todayUseDuration % 86400
            screenData.nowUseDuration = screenData.todayUseDuration
            //息屏时，更新解锁次数
            screenData.todayUserPresentCount = 0
            //息屏时，更新今日点亮屏幕的次数
            screenData.todayScreenOnCount = 0
            // Both counts become 0 on this path because no screen-on or unlock has yet been
            // recorded in the new day.
            Logger2.d(
                TAG,
                "updateScreenOffInfo 已跨天 息屏 今日使用总时长 / 60 (分钟)　：" + screenData.todayUseDuration / 60 + " ,新增时长 / 60 (分钟): " + todayUseDuration / 60
            )
            //刷新下一次的数据同步时间
            screenData.reFlushDataTime = getNextReFlushTime(nowTime)
        }
        // The model is published before the flag is set, so the write includes this screen-off.
        // Later screen-offs are held back until an unlock.
        publishScreenData()
        isScreenOff = true
    }

    /**
     * 屏幕点亮
     *
     */
    fun updateScreenOnInfo() {
        // Each call counts one screen-on and stamps screenOnTime, whether or not the screen is
        // then unlocked. It does not clear isScreenOff.
        val nowTime = System.currentTimeMillis()
        val screenData = screenDataModel
        screenData.apply {
            todayScreenOnCount++
            screenOnTime = nowTime
        }
        Logger2.d(
            TAG,
            "updateScreenOnInfo 今日亮屏次数：" + screenData.todayScreenOnCount
        )
        //当前时间不小于隔天同步时间
        if (nowTime >= screenData.reFlushDataTime) {
            nextDaySaveData()
            screenData.todayUseDuration = 0
            screenData.todayUserPresentCount = 0
            screenData.todayScreenOnCount = 1
            //刷新下一次的数据同步时间
            screenData.reFlushDataTime = getNextReFlushTime(nowTime)
        }
        Logger2.d(
            TAG,
            "updateScreenOnInfo 今日使用时长 / 60(分钟) ： " + screenData.todayUseDuration / 60 + " ，今日亮屏次数 ： " + screenData.todayScreenOnCount
        )
        // Queues the updated counts for the debounced write.
        publishScreenData()
    }

    /**
     * 更新老的数据
     *
     * @param oldScreenData 老格式的屏幕数据
     */
    private fun handlerOldScreenData(oldScreenData: String) {
        // A malformed old string makes Gson throw, and the exception reaches the catch in
        // initScreenInfo.
        val screenDateBean = gson.fromJson(
            oldScreenData,
            ScreenDateBean::class.java
        )
        // The old bean's fields are passed by position, so their order must match
        // ScreenDataModel's constructor parameter order.
        val newModel = ScreenDataModel(
            screenDateBean.continue_use_record_time,
            screenDateBean.reFlush_data_time,
            screenDateBean.record_data_time,
            screenDateBean.next_screen_on,
            screenDateBean.last_time_screen_off,
            screenDateBean.last_time_present,
            screenDateBean.today_screen_times,
            screenDateBean.today_user_present,
            screenDateBean.today_use_time,
            screenDateBean.now_use_time
        )
        // The converted model is written under the new key right away, so the
        // SpUtils.getNewScreenData call that follows in initScreenInfo reads it.
        val str = gson.toJson(newModel)
        Logger2.i(
            TAG,
            "handlerOldScreenData 兼容老的屏幕数据"
        )
        SpUtils.setNewScreenData(str)
        // Clearing the old key with an empty string makes the isNotEmpty check in initScreenInfo
        // skip migration next time.
        SpUtils.setScreenData("")
    }

    /**
     * 依据保存的数据初始化内存中的屏幕数据
     *
     * @param screenDataStr 保存的屏幕数据
     */
    private fun initScreenDataModel(screenDataStr: String?) {
        // Restores the in-memory model from the saved JSON. When nothing has been saved, it starts
        // fresh at the current time.
        val nowTime = System.currentTimeMillis()
        // With nothing saved, the app's current session counts as one screen-on and one unlock,
        // with no time used yet. Setting continueUseRecordTime equal to userPresentTime also
        // selects the multi-day path in getTimeRange.
        if (screenDataStr.isNullOrEmpty()) {
            //没有保存过数据，以当前时间为起点
            screenDataModel.apply {
                continueUseRecordTime = nowTime
                reFlushDataTime = getNextReFlushTime(nowTime)
                recordDataTime = nowTime
                screenOnTime = nowTime
                screenOffTime = 0
                userPresentTime = nowTime
                todayScreenOnCount = 1
                todayUserPresentCount = 1
                todayUseDuration = 0
                nowUseDuration = 0
            }
            return
        }
        // Only the counters, durations and two timestamps are copied from the parsed model. Any
        // other fields keep whatever screenDataModel already held.
        val model = gson.fromJson(screenDataStr, ScreenDataModel::class.java)
        val screenData = screenDataModel
        Logger2.i(
            TAG,
            "initScreenDataModel 当前数据是否跨天？" + (nowTime >= model.reFlushDataTime)
        )
        // If the saved boundary passed while the app was not running, the old day or days are
        // archived, and today's usage is counted from that boundary.
        if (nowTime >= model.reFlushDataTime) {
            //已跨天，先保存前一天的数据
            nextDaySaveData()
            // Only the two duration fields are taken from the recomputed copy, and they are
            // computed from the saved boundary before it is replaced two lines below.
            val newModel = getNewModelByRefreshTime(model)
            screenData.todayUseDuration = newModel?.todayUseDuration ?: 0
            screenData.nowUseDuration = newModel?.nowUseDuration ?: 0
            screenData.todayUserPresentCount = 1
            screenData.todayScreenOnCount = 1
            screenData.recordDataTime = nowTime
            screenData.reFlushDataTime = getNextReFlushTime(nowTime)
        } else {
            // On the same day, the saved counts are restored and the session restarts at 0.
            // recordDataTime is set to now, so time spent before this load is not added later.
            screenData.todayUseDuration = model.todayUseDuration
            screenData.nowUseDuration = 0
            screenData.todayUserPresentCount = model.todayUserPresentCount
            screenData.todayScreenOnCount = model.todayScreenOnCount
            screenData.recordDataTime = nowTime
            screenData.reFlushDataTime = model.reFlushDataTime
        }
        Logger2.i(
            TAG,
            "initScreenDataModel ScreenDataModel=$screenDataModel"
        )
    }

    /**
     * 数据隔天保存
     *
     */
    private fun nextDaySaveData() {
        // isRunOn is reset at the start of each archive pass. Only getTimeRange below can set it,
        // and getLastScreenData reads it during pushDaysInMap later in this same pass, so these
        // three steps must stay in this order.
        isRunOn = false
        //读出隔天将存入的数据，设置给map
        val data = SpUtils.getUsePhoneData()
        // The archive is a JSON object of yyyy-MM-dd keys mapped to PhoneDataBeat. An empty stored
        // string starts an empty map.
        phoneDataMap = if (data.isEmpty()) {
            LinkedHashMap()
        } else {
            val jsonObject = JsonParser.parseString(data).asJsonObject
            val type = object : TypeToken<Map<String, PhoneDataBeat>>() {}.type
            gson.fromJson(jsonObject, type)
        }
        //获取app使用数据
        val dataStr = SpUtils.getNewScreenData()
        Logger2.v(
            TAG,
            "nextDaySaveData ----------screenDataStr: $dataStr"
        )
        //解析为数据对象
        val screenDataModel = gson.fromJson(dataStr, ScreenDataModel::class.java)
        // If nothing was ever persisted, the archive map is loaded but nothing is added and
        // nothing is written back.
        if (null == screenDataModel) {
            Logger2.w(
                TAG,
                "nextDaySaveData 无数据保存 return "
            )
            return
        }
        val record_data_time = screenDataModel.recordDataTime
        val date = Date(record_data_time)
        // dateFormat gives yyyy-MM-dd in the default time zone. Entries of the result of
        // getTimeRange are compared with this string to decide which date gets the real figures.
        val recordStr = dateFormat.format(date)
        //时间日期区间的数组
        val range = getTimeRange(
            screenDataModel,
            recordStr,
            screenDataModel.recordDataTime,
            System.currentTimeMillis()
        )
        // Kotlin map addition keeps the existing entries and lets the new ones win on equal keys,
        // so archiving the same date again overwrites it.
        phoneDataMap = phoneDataMap.orEmpty() + pushDaysInMap(screenDataModel.recordDataTime, recordStr, range)
        val mapStr = gson.toJson(phoneDataMap)
        Logger2.d(
            TAG,
            "nextDaySaveData 跨天保存数据 ----------mapStr: $mapStr"
        )
        // The merged map is written back in full as JSON.
        SpUtils.setUsePhoneData(mapStr)
    }

    /**
     * 将日期列表对应的数据放入map
     *
     * @param recordTime 记录时间
     * @param recordStr 记录时间的日期
     * @param dateArr 日期列表
     */
    private fun pushDaysInMap(
        recordTime: Long,
        recordStr: String,
        dateArr: List<String>?
    ): Map<String, PhoneDataBeat> {
        // LinkedHashMap keeps the order of dateArr, so the archive gains dates in the order
        // getTimeRange produced them.
        val hashMap: MutableMap<String, PhoneDataBeat> =
            LinkedHashMap()
        if (dateArr == null || dateArr.isEmpty()) {
            Logger2.w(
                TAG,
                "pushDaysInMap dateArr == null || dateArr.length == 0 "
            )
            return hashMap
        }
        Logger2.v(
            TAG,
            "pushDaysInMap ---------- dateArr.size : " + dateArr.size + " ,recodeStr : " + recordStr
        )
        for (dataStr in dateArr) {
            Logger2.v(
                TAG,
                "pushDaysInMap ---------- dataStr : $dataStr"
            )
            // The recorded date, or a single date on its own, gets the real figures. Seconds
            // become minutes, and any value over 86400 s is capped at 1439, so 5400 s becomes 90.
            // Every other date is filled as a full day.
            val phoneDataBeat: PhoneDataBeat? = if (dataStr == recordStr || dateArr.size == 1) {
                //从最后一次本地记录的数据中获取
                val model = getLastScreenData()
                val todayUseDuration = if (model.todayUseDuration > 86400) 1439 else model.todayUseDuration / 60
                val nowUseDuration = if (model.nowUseDuration > 86400) 1439 else model.nowUseDuration / 60
                Logger2.v(
                    TAG,
                    "pushDaysInMap ---------- todayUseDuration : $todayUseDuration , nowUseDuration : $nowUseDuration"
                )
                // The count and minute values are stored as strings. The last three fields are set
                // to "0".
                PhoneDataBeat(
                    recordTime,
                    model.todayUserPresentCount.toString(),
                    todayUseDuration.toString(),
                    nowUseDuration.toString(),
                    "0",
                    "0",
                    "0"
                )
            } else {
                //记录日期之外的日期，使用时长按整天记，1439 = 23 * 60 + 59
                try {
                    // Parsing a yyyy-MM-dd string gives midnight of that date in the default time
                    // zone, and that instant becomes the entry's time.
                    val date = dateFormat.parse(dataStr)!!
                    val cl = Calendar.getInstance()
                    cl.time = date
                    PhoneDataBeat(
                        cl.timeInMillis,
                        "0",
                        "1439",
                        "1439",
                        "0",
                        "0",
                        "0"
                    )
                } catch (e: Exception) {
                    // An unparsable date is logged and yields null, so that date is left out of
                    // the map instead of stopping the loop.
                    Logger2.e(
                        TAG,
                        "pushDaysInMap: ",
                        e
                    )
                    null
                }
            }
            if (phoneDataBeat != null) {
                hashMap[dataStr] = phoneDataBeat
            }
        }
        return hashMap
    }

    /**
     * 获取需要补记数据的日期列表
     *
     * @param model 保存的屏幕数据
     * @param recodeStr 记录时间的日期
     * @param recordDataTime 记录时间
     * @param nowDataTime 当前时间
     */
    private fun getTimeRange(
        model: ScreenDataModel,
        recodeStr: String,
        recordDataTime: Long,
        nowDataTime: Long
    ): List<String> {
        // Both dates use the same yyyy-MM-dd format as the archive keys. startDate is only logged.
        val startDate = dateFormat.format(recordDataTime)
        val endDate = dateFormat.format(nowDataTime)
        Logger2.i(
            TAG,
            "getTimeRange ---------- ,recodeStr : $recodeStr ,startDate : $startDate ,endDate : $endDate"
        )
        val timeCount = ArrayList<String>()
        Logger2.v(
            TAG,
            "getTimeRange ---------- ,continueUseRecordTime: " + model.continueUseRecordTime + " , userPresentTime: " + model.userPresentTime
        )
        //上一次的持续使用记录时间等于最后一次的解屏时间时，按跨多天处理
        if (model.continueUseRecordTime == model.userPresentTime) {
            isRunOn = true
            var tempTime = recordDataTime
            //从记录时间开始，逐天取日期
            while (tempTime < nowDataTime && timeCount.size < 31) {
                val dataStr = dateFormat.format(tempTime)
                // Reaching today's date ends the range without today. Example: record on Monday at
                // 22:00 and now Wednesday at 07:00 give Monday, then Tuesday; the next step,
                // Wednesday 22:00, is past now.
                if (dataStr == endDate) {
                    if (timeCount.isNotEmpty()) { //丢弃最后一个日期
                        Logger2.d(
                            TAG,
                            "getTimeRange ---------- 丢弃最后一个日期 : $dataStr"
                        )
                        return timeCount
                    } else {
                        //同天跨6点时，取前一天日期
                        val lastStr = dateFormat.format(recordDataTime - 24 * 60 * 60 * 1000)
                        timeCount.add(lastStr)
                        Logger2.d(
                            TAG,
                            "getTimeRange ---------- 同天跨6点时，取前一天日期 : $lastStr"
                        )
                    }
                } else {
                    //往数组里添加日期，最多31天
                    timeCount.add(dataStr)
                    Logger2.d(
                        TAG,
                        "getTimeRange ---------- dataStr : $dataStr"
                    )
                }
                //此处单位为毫秒（1000毫秒 = 1秒）,1天是86400秒，乘以1000是因为单位为毫秒
                tempTime += 86400 * 1000
            }
        } else {
            //只按上次记录的日期上报
            timeCount.add(recodeStr)
            Logger2.d(
                TAG,
                "getTimeRange ---------- 应用异常退出多天后，上报异常退出时的日期 : $recodeStr"
            )
        }
        // In the other mode, the list holds just the record date.
        return timeCount
    }

    /**
     * 获取本次总时长
     *
     * @param reFlush_data_time 隔天同步时间
     * @param record_data_time 记录时间
     * @param now_use_time 本次总时长
     * @param today_use_time 今日总时长
     */
    private fun getCurrentUseDuration(
        reFlush_data_time: Long,
        record_data_time: Long,
        now_use_time: Int,
        today_use_time: Int
    ): Int {
        // Returns the session length in seconds. reFlush_data_time values below 1 are treated as
        // not yet passed.
        var now_use_time = now_use_time
        val nowTime = System.currentTimeMillis()
        // Once the boundary has passed, the session length equals getTodayUseDuration's count of
        // seconds since that boundary, modulo 86400. Neither today_use_time nor the stored session
        // length changes that result.
        if (1 <= reFlush_data_time && reFlush_data_time <= nowTime) { //已跨天，取今日总时长
            now_use_time = getTodayUseDuration(
                reFlush_data_time,
                record_data_time,
                today_use_time
            )
            Logger2.d(
                TAG,
                "getCurrentUseDuration 获取本次总时长 / 60 (分钟) ："
                        + now_use_time / 60 + ", 已跨天数 "
            )
        } else {
            //相差毫秒
            val diff = nowTime - record_data_time
            val val_continu = if (diff > 0) {
                (diff / 1000).toInt()
            } else {
                0
            }
            //加上已保存的本次总时长
            now_use_time += val_continu
            Logger2.d(
                TAG,
                "getCurrentUseDuration 获取本次总时长 / 60 (分钟) : " + now_use_time / 60
            )
        }
        return now_use_time
    }

    /**
     * 获取下次隔日计算的时间
     *
     * @param nowTime 当前时间
     */
    private fun getNextReFlushTime(nowTime: Long): Long {
        //今天6点
        val cl = Calendar.getInstance()
        // The date comes from the current clock, and nowTime only decides whether to move one day
        // ahead. The fields below set today's 06:00:00.000 in the default time zone.
        cl[Calendar.HOUR_OF_DAY] = 6
        cl[Calendar.MINUTE] = 0
        cl[Calendar.SECOND] = 0
        cl[Calendar.MILLISECOND] = 0
        // The comparison uses >=, so exactly 06:00 already moves to tomorrow: 05:59 gives today's
        // 06:00, while 06:00 or later gives tomorrow's.
        if (nowTime >= cl.timeInMillis) {
            val day = cl[Calendar.DATE]
            val month = cl[Calendar.MONTH] + 1
            val year = cl[Calendar.YEAR]
            val hour = cl[Calendar.HOUR_OF_DAY]
            val date = "$year-$month-$day $hour"
            Logger2.d(
                TAG,
                "getNextReFlushTime 到达清理时间 点 ---------- date: " + date + " 重新设置下次清理时间"
            )
            //已过今天6点，延后一天
            cl.timeInMillis = cl.timeInMillis + 24 * 60 * 60 * 1000
        }
        Logger2.d(
            TAG,
            "getNextReFlushTime: " + cl.time
        )
        // The result is the next boundary that the event methods compare with the current time.
        return cl.timeInMillis
    }

    /**
     * 获取今日总时长
     *
     * @param reFlush_data_time 隔天同步时间
     * @param record_data_time 记录时间
     * @param today_use_time 今日总时长
     */
    private fun getTodayUseDuration(
        reFlush_data_time: Long,
        record_data_time: Long,
        today_use_time: Int
    ): Int {
        // Returns today's use in seconds, always within 0 to 86399 because of the modulo. A
        // boundary below 1 counts as not yet passed.
        var today_use_time = today_use_time
        val nowTime = System.currentTimeMillis()
        // Once the boundary has passed, only the time since it counts. Example: a 06:00 boundary
        // at 08:15 gives 8100, and the stored total is ignored.
        if (1 <= reFlush_data_time && reFlush_data_time <= nowTime) { //已跨天，从隔天同步时间算起
            val diff = nowTime - reFlush_data_time
            today_use_time = (if (diff > 0) {
                (diff / 1000).toInt()
            } else {
                0
            }) % 86400
            Logger2.d(
                TAG,
                "getTodayUseDuration 获取今日总时长 / 60 (分钟) ："
                        + today_use_time / 60 + ", 已跨天数 "
            )
        } else {
            //相差毫秒
            val diff = nowTime - record_data_time
            val val_day = if (diff > 0) {
                (diff / 1000).toInt()
            } else {
                0
            }
            //加上已保存的今日总时长
            today_use_time = (today_use_time + val_day) % 86400
            Logger2.d(
                TAG,
                "getTodayUseDuration 获取今日总时长 / 60 (分钟) : " + today_use_time / 60
            )
        }
        return today_use_time
    }

    /**
     * 获取当日亮屏次数
     *
     * @param reFlush_data_time 隔天同步时间
     * @param today_screen_times 今日亮屏次数
     */
    private fun getScreenOnCount(
        reFlush_data_time: Long,
        today_screen_times: Int
    ): Int {
        // Once the boundary has passed, the count restarts at 1, taking the current moment as the
        // first screen-on of the new day. Otherwise the stored count is returned unchanged.
        var today_screen_times = today_screen_times
        val nowTime = System.currentTimeMillis()
        if (1 <= reFlush_data_time && reFlush_data_time <= nowTime) {
            //跨天的时候需要重置为1
            today_screen_times = 1
            Logger2.d(
                TAG,
                "getScreenOnCount 获取当日亮屏次数: " + today_screen_times + ", 已跨天数"
            )
        } else {
            Logger2.d(
                TAG,
                "getScreenOnCount 获取当日亮屏次数: $today_screen_times"
            )
        }
        return today_screen_times
    }

    /**
     * 获取当日解屏次数
     *
     * @param reFlush_data_time 隔天同步时间
     * @param today_user_present 今日解屏次数
     */
    private fun getUserPresentCount(
        reFlush_data_time: Long,
        today_user_present: Int
    ): Int {
        // Same rule as getScreenOnCount, applied to unlocks: 1 after the boundary, otherwise the
        // stored count.
        var today_user_present = today_user_present
        val nowTime = System.currentTimeMillis()
        if (1 <= reFlush_data_time && reFlush_data_time <= nowTime) {
            //跨天的时候需要重置为1
            today_user_present = 1
            Logger2.d(
                TAG,
                "getUserPresentCount 获取当日解锁次数: " + today_user_present + ", 已跨天数"
            )
        } else {
            Logger2.d(
                TAG,
                "getUserPresentCount 获取当日解锁次数: $today_user_present"
            )
        }
        return today_user_present
    }

    /**
     * 获取距离上次点亮时长(秒)
     *
     * @param last_time_screen_off 上次亮屏时间
     */
    private fun getSinceLastScreenOnDuration(last_time_screen_off: Long): Int {
        // Returns whole seconds since the given instant, capped at 86400. A timestamp of 0 or one
        // in the future gives 0, so 90000 s elapsed reports 86400.
        val diff = System.currentTimeMillis() - last_time_screen_off
        var val_day: Int
        //从未点亮过屏幕或当前时间早于上次亮屏时间
        if (diff < 0 || last_time_screen_off == 0L) {
            val_day = 0
            Logger2.d(
                TAG,
                "getSinceLastScreenOnDuration 距离上次亮屏时间(秒): 0"
            )
        } else {
            val_day = Math.abs((diff / 1000).toInt())
            if (val_day >= 24 * 60 * 60) {
                val_day = 24 * 60 * 60
            }
            Logger2.d(
                TAG,
                "getSinceLastScreenOnDuration 距离上次亮屏时间(秒): $val_day"
            )
        }
        return val_day
    }

    /**
     * 获取距离上次开屏时长
     *
     * @param last_time_present 上次解屏时间
     */
    private fun getSinceLastUserPresentDuration(last_time_present: Long): Int {
        // Same rule as the screen-on variant, applied to the given unlock time: 0 for an unset or
        // future time, otherwise seconds capped at 86400.
        val diff = System.currentTimeMillis() - last_time_present
        var val_day: Int
        //从未解过屏或当前时间早于上次解屏时间
        if (diff < 0 || last_time_present == 0L) {
            val_day = 0
            Logger2.d(
                TAG,
                "getSinceLastUserPresentDuration 距离上次解屏时间(秒): 0"
            )
        } else {
            val_day = Math.abs((diff / 1000).toInt())
            if (val_day >= 24 * 60 * 60) {
                val_day = 24 * 60 * 60
            }
            Logger2.d(
                TAG,
                "getSinceLastUserPresentDuration 距离上次解屏时间(秒): $val_day"
            )
        }
        return val_day
    }

    /**
     * 获取最后一次数据保存时的手机数据
     */
    private fun getLastScreenData(): ScreenDataModel {
        //获取亮屏数据
        val screenDataStr = SpUtils.getNewScreenData()
        Logger2.d(
            TAG,
            "getLastScreenData ----------screenDataStr: $screenDataStr ,isRunOn : $isRunOn"
        )
        val screenDataModel = gson.fromJson(screenDataStr, ScreenDataModel::class.java)
        // In multi-day mode, set by getTimeRange earlier in this archive pass, both durations are
        // extended to the next 06:00 after the record time, as if use went on until the boundary.
        val todayUseDuration =
            if (isRunOn) getLastTimeCount(
                screenDataModel.recordDataTime,
                screenDataModel.todayUseDuration
            ) else screenDataModel.todayUseDuration
        val nowUseDuration =
            if (isRunOn) getLastTimeCount(
                screenDataModel.recordDataTime,
                screenDataModel.nowUseDuration
            ) else screenDataModel.nowUseDuration
        Logger2.v(
            TAG,
            "getLastScreenData ---------- 昨日总使用时长/ 60 : " + todayUseDuration / 60 + " ,昨日单次使用时长/ 60 : " + nowUseDuration / 60
        )
        // Only the unlock count and the two durations are set. pushDaysInMap reads nothing else
        // from this model.
        return ScreenDataModel(
            todayUserPresentCount = screenDataModel.todayUserPresentCount,
            todayUseDuration = todayUseDuration,
            nowUseDuration = nowUseDuration
        )
    }

    /**
     * 在记录的计时上加上记录时间到下一个6点的时长（秒）
     *
     * @param recordTime        记录时间
     * @param recordTimeCount   记录时间内的计时
     * @return 推算的计时
     */
    private fun getLastTimeCount(recordTime: Long, recordTimeCount: Int): Int {
        // Seconds from recordTime to the next 06:00 are computed from its clock fields and added
        // to recordTimeCount.
        val cl: Calendar = Calendar.getInstance()
        cl.timeInMillis = recordTime
        //获取记录时间
        val hour = cl[Calendar.HOUR_OF_DAY] //(0~23)
        val min = cl[Calendar.MINUTE] //(0~59)
        val sec = cl[Calendar.SECOND]
        val mill = cl[Calendar.MILLISECOND]
        Logger2.v(
            TAG,
            "getLastTimeCount hour : $hour ,min : $min ,sec : $sec mill : $mill"
        )
        // Hours left until 06:00, minus the one borrowed for the minute and second parts. 22:30
        // gives 24 - 22 + 6 - 1 = 7, and 05:00 gives 0.
        val diffHour: Int = if (hour >= 6) {
            24 - hour + 6 - 1
        } else {
            6 - hour - 1
        }
        val diffMin = 60 - min - 1
        val diffSec = 60 - sec - 1
        // diffMill only appears in the log, so the result is truncated to whole seconds:
        // 05:00:00.000 gives 3599 instead of 3600.
        val diffMill = 1000 - mill
        Logger2.d(
            TAG,
            "getLastTimeCount diffHour : $diffHour ,diffMin : $diffMin ,diffSec : $diffSec diffMill : $diffMill"
        )
        // check is in minutes. Example: 22:30:15 gives 7 * 60 + 29 = 449 minutes, so with diffSec
        // 44 the added time is 26940 + 44 = 26984 s.
        val check = diffHour * 60 + diffMin
        // recordTimeCount is in seconds, so this sum is also in seconds even though the name says
        // minutes.
        val diffAllMin = recordTimeCount + 60 * check
        val diffAll = diffAllMin + diffSec
        Logger2.d(
            TAG,
            "getLastTimeCount diffAllMin : $check ,use_time: " + recordTimeCount / 60 + " ,diffAll: " + diffAll
        )
        return diffAll
    }

    /**
     * 依据隔天同步时间重新计算屏幕数据
     *
     * @param screenDataModel 保存的屏幕数据
     */
    private fun getNewModelByRefreshTime(screenDataModel: ScreenDataModel?): ScreenDataModel? {
        // A null input gives null, which getLatestScreenData serializes as the text null.
        if (screenDataModel == null) {
            return null
        }
        //今日使用时间
        val todayUseDuration: Int
        //本次总使用时间
        val nowUseDuration: Int
        //今日总使用时间
        todayUseDuration = getTodayUseDuration(
            screenDataModel.reFlushDataTime,
            screenDataModel.recordDataTime,
            screenDataModel.todayUseDuration
        )
        //本次总使用时间
        nowUseDuration = getCurrentUseDuration(
            screenDataModel.reFlushDataTime,
            screenDataModel.recordDataTime,
            screenDataModel.nowUseDuration,
            todayUseDuration
        )
        //解锁次数
        val new_today_user_present =
            getUserPresentCount(screenDataModel.reFlushDataTime, screenDataModel.todayUserPresentCount)
        //亮屏次数
        val new_today_screen_times =
            getScreenOnCount(screenDataModel.reFlushDataTime, screenDataModel.todayScreenOnCount)
        //距离上次点亮的时间
        val new_last_time_screen_off =
            getSinceLastScreenOnDuration(screenDataModel.screenOnTime)
        // Both elapsed-time fields are measured from the passed model's screenOnTime and
        // userPresentTime, so getLatestScreenData reports times since the last saved screen-on and
        // unlock.
        val new_last_time_present =
            getSinceLastUserPresentDuration(screenDataModel.userPresentTime)
        //拷贝当前内存中的数据使用
        val newModel = this.screenDataModel.copy()
        // The copy starts from the in-memory model, so fields not overwritten here, such as
        // reFlushDataTime and recordDataTime, come from memory and not from the argument.
        newModel.todayUseDuration = todayUseDuration
        newModel.nowUseDuration = nowUseDuration
        newModel.todayUserPresentCount = new_today_user_present
        newModel.todayScreenOnCount = new_today_screen_times
        newModel.sinceLastScreenOnDuration = new_last_time_screen_off
        newModel.sinceLastUserPresentDuration = new_last_time_present
        return newModel
    }

    /**
     * 发起数据保存事件
     *
     */
    private fun publishScreenData() {
        // Every event method ends here. The debounce in init merges these calls into at most one
        // write per quiet 2-second window.
        saveDataSubject.onNext(screenDataModel)
    }

}
