/*
 * Coordinates download tasks keyed by ID, deciding for each one whether to start it now or park it
 * in a wait deque, based on a concurrency cap, network reachability and a Wi-Fi-only flag. A task
 * that is not already downloading is started only after the shared active counter has been
 * incremented. Tasks that cannot start go into the deque through insertIntoWaitQueue, which also
 * marks them pending. The deque is drained by checkAndExecuteWait, which is passed as a callback
 * to each task's handler, called from network-available events on API 26+ and called by resume
 * paths that started nothing. A compare-and-set guard and a pending flag keep one drain loop
 * running at a time, and the pausing and cancelling flags make a running drain stop early.
 */
package com.misadex.download.logic

import android.content.Context
import android.net.Network
import android.os.Build
import app.download.repo.DownloadSource
import app.download.repo.DownloadStore
import com.misadex.download.data.DownloadConfig
import com.misadex.download.data.DownloadRequest
import com.misadex.download.data.entity.DownloadData
import com.misadex.download.logic.core.DownloadTask
import com.misadex.download.logic.exception.TaskNotFoundException
import com.misadex.download.logic.network.NetworkMonitor
import download.DownloadListener
import download.DownloadTaskHandler
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger3
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * 下载管理器
 *
 * 作为下载框架的入口点，管理所有下载任务的生命周期和调度
 *
 * 主要功能：
 * 1. 任务管理：创建、启动、暂停、恢复、重启、取消下载任务
 * 2. 队列调度：管理下载等待队列，遵循最大并发任务数限制
 * 3. 网络监控：监听网络状态变化，自动恢复网络错误的任务
 * 4. 状态追踪：提供下载任务的进度、速度、状态查询
 * 5. 生命周期：管理监听器、协程作用域和资源的生命周期
 *
 * 线程安全范围：
 * - downloadTaskMap：使用 ConcurrentHashMap
 * - waitQueue：使用 ConcurrentLinkedDeque
 * - activeTaskCount：使用 AtomicInteger 确保原子操作
 * - checkRunning：使用 AtomicBoolean 防止并发调度
 * - 大部分公共 suspend 函数通过 withContext 切换到 scope 的协程上下文执行
 *
 * 关键设计决策和权衡：
 * 1. 网络监控：自动检测网络恢复并触发任务恢复
 * 2. 等待队列：当达到并发上限时，任务自动加入等待队列
 * 3. 使用 ConcurrentHashMap 存储任务：提供线程安全的任务访问
 * 4. 使用 ConcurrentLinkedDeque 存储等待队列：提供线程安全的队列操作
 * 5. 使用 AtomicBoolean/AtomicInteger：确保状态标志和计数器的原子性
 * 6. 可能触发重复调度（checkPending 机制）：牺牲部分效率换取逻辑正确性
 *
 * [公共接口]
 * - config: DownloadConfig - 下载配置，包含最大并发数等
 *
 * [公共方法]
 * - enqueue(request, isPriority): 入队下载任务
 * - pause(downloadId): 暂停下载
 * - pauseAll(): 暂停所有任务
 * - pauseOnlyWifiTasks(): 暂停仅 Wi-Fi 限制的任务
 * - resume(downloadId): 恢复下载
 * - restart(downloadId): 重启下载
 * - restartAll(): 重启所有任务
 * - restartFailureTasks(): 重启失败任务
 * - cancel(downloadId): 取消下载
 * - cancelAll(): 取消所有任务
 * - destroy(): 销毁，释放资源
 * - getProgress(downloadId): 获取下载进度
 * - getSpeed(downloadId): 获取下载速度
 * - getStatus(downloadId): 获取下载状态
 * - hasTask(downloadId): 判断是否存在下载任务
 * - isDownloading(downloadId): 判断是否正在下载
 * - isFinished(downloadId): 判断是否已完成
 * - registerDownloadListener(downloadId, downloadListener): 更新下载监听器
 * - removeIpcDownloadListenerByIds(ids): 移除下载监听器
 * - clearUiListeners(): 清理 UI 相关的监听器
 * - resumeAll(): 恢复所有任务
 */
class DownloadManager(
    private val context: Context,
    val config: DownloadConfig,
    private val downloader: DownloadSource,
    private val repository: DownloadStore,
) {
    /** 下载任务映射表，key 为任务 ID */
    private val downloadTaskMap = ConcurrentHashMap<String, DownloadTask>()

    /** 下载等待队列，用于管理等待调度的任务 */
    private val waitQueue: ConcurrentLinkedDeque<DownloadTask> = ConcurrentLinkedDeque<DownloadTask>()

    /** 网络状态监控 */
    private var networkMonitor = NetworkMonitor(context)

    /** 协程作用域，用于管理异步操作 */
     private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
         Logger3.w(TAG, "uncaught coroutine exception: $throwable")
     })

    /** 网络恢复任务的 Job，用于取消之前的恢复操作 */
    private var networkJob: Job? = null

    /** 取消标志，用于防止并发问题：如果在取消时收到网络恢复事件，不应该启动等待中的任务 */
    private var cancelling = AtomicBoolean(false)

    /** 暂停标志，用于防止并发问题：如果在暂停时收到网络恢复事件，不应该启动等待中的任务 */
    private var pausing = AtomicBoolean(false)

    /** 跟踪当前活跃的下载任务数量，防止超过 maxDownloadTaskLimit 限制 */
    private var activeTaskCount = AtomicInteger(0)

    /** 调度防重标志，防止 processWaitQueue 并发调用导致 activeTaskCount 超过 maxDownloadTaskLimit */
    private val checkRunning = AtomicBoolean(false)

    /** 调度补做标志：运行期间收到新的调度请求，运行结束后再跑一轮 */
    @Volatile
    private var checkPending: Boolean = false

    /**
     * Builds a task for a request. Each request field left null falls back to the config value.
     * The handler shares this manager's map, deque and counter. The task's IO scope uses a job
     * that is a child of the manager's job, so cancelling scope in destroy() also cancels task
     * coroutines.
     */
    private fun createDownloadTask(
        request: DownloadRequest,
        config: DownloadConfig,
        downloader: DownloadSource,
        repository: DownloadStore,
    ): DownloadTask {
        // The bare 0 is passed by position as the fifth argument. Request values win over config:
        // for example, a request chunkCount of null with a config chunkCount of 3 gives 3.
        val download: DownloadData = DownloadData(
            id = request.id,
            url = request.url,
            savePath = request.savePath,
            md5 = request.md5,
            0,
            chunkCount = request.chunkCount ?: config.chunkCount,
            retryCount = request.retryCount ?: config.retryCount,
            onlyWifi = request.onlyWifi ?: config.onlyWifi,
            progressCallbackInterval = request.progressCallbackInterval ?: config.progressCallbackInterval,
            speedCalculationInterval = request.speedCalculationInterval ?: config.speedCalculationInterval
        )

        // The trailing lambda is the handler's route back into scheduling: each time the handler
        // invokes it, the wait deque is drained again.
        val taskEventHandler = DownloadTaskHandler(
            downloadId = download.id,
            listener = request.downloadListener,
            downloadTaskMap = downloadTaskMap,
            waitQueue = waitQueue,
            downloadingCount = activeTaskCount
        ) {
            checkAndExecuteWait()
        }

        return DownloadTask(
            data = download,
            listener = taskEventHandler,
            ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob(scope.coroutineContext[Job])),
            downloader = downloader,
            repository = repository,
            tempDirectory = config.chunkCacheDir?.absolutePath,
            context = context
        )
    }

    /**
     * Network listener registration happens only on API 26 and above, so on older devices a
     * returning network never triggers resumeNetworkErrorTasks.
     */
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            networkMonitor.setListener(object : NetworkMonitor.NetworkListener {
                override fun onNetworkAvailable(network: Network) {
                    // 取消之前的恢复任务，避免连续网络恢复事件导致多次执行
                    networkJob?.cancel()
                    // 启动新的恢复任务
                    networkJob = scope.launch {
                        resumeNetworkErrorTasks()
                    }
                }
            })
        }

        // Saved tasks load asynchronously, so right after construction hasTask and the getters can
        // miss IDs that only exist in the store.
        scope.launch {
            val downloadList: List<DownloadData> = repository.getDownloadDataList()
            for (download: DownloadData in downloadList) {
                val downloadTask: DownloadTask = DownloadTask(
                    data = download,
                    listener = null,
                    ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob(scope.coroutineContext[Job])),
                    downloader = downloader,
                    repository = repository,
                    tempDirectory = config.chunkCacheDir?.absolutePath,
                    context = context,
                )
                // If enqueue already registered this ID before loading finished, putIfAbsent keeps
                // that task and the loaded one is dropped.
                downloadTaskMap.putIfAbsent(download.id, downloadTask)
            }
        }
    }

    /** 判断任务是否可以立即下载（检查并发数、网络状态等） */
    private fun isNowCanDownload(downloadTask: DownloadTask): Boolean {
        // Checks run in a fixed order: the cap, then reachability, then the Wi-Fi restriction.
        // With a limit of 3 and 3 active, it returns false before the network is consulted. With 2
        // active, the network up and a Wi-Fi-only task, the result is the Wi-Fi state.
        if (config.maxDownloadTaskLimit <= activeTaskCount.get()) {
            Logger3.d(TAG, "isNowCanDownload: Maximum download task limit")
            return false
        }

        if (networkMonitor.isNetworkUnavailable()) {
            Logger3.d(TAG, "isNowCanDownload: Network not available.")
            return false
        }

        if (!downloadTask.isOnlyWifi()) {
            Logger3.d(TAG, "isNowCanDownload: wifi only.")
            return true
        }
        return networkMonitor.isWifiConnected()
    }

    /** 批量调度等待队列：遍历等待队列,移除有效的下载任务 尽可能地启动它们，
     * 无法启动的任务最后重新放回等待队列。
     * */
    private suspend fun processWaitQueue() {
        // Tasks that cannot start are held aside until the loop ends. Re-adding them inside the
        // loop would let pollFirst return them again, and the loop would never finish.
        val skippedTasks = mutableListOf<DownloadTask>()
        // The loop stops as soon as pauseAll or cancelAll sets its flag, and the remaining entries
        // stay in the deque.
        while (waitQueue.isNotEmpty() && !cancelling.get() && !pausing.get()) {
            val task = waitQueue.pollFirst() ?: break
            // A task no longer in the map, because it was cancelled or replaced by a new enqueue
            // with the same ID, is dropped here instead of started.
            if (!downloadTaskMap.containsValue(task)) continue
            if (isNowCanDownload(task)) {
                // The counter is raised before start() so that any later isNowCanDownload call
                // already counts this slot as taken.
                activeTaskCount.addNonNegative(1)
                task.start()
            } else {
                skippedTasks.add(task)
            }
        }
        if (skippedTasks.isNotEmpty()) {
            // Skipped tasks return to the tail in their original relative order, behind anything
            // queued while the loop ran.
            waitQueue.addAll(skippedTasks)
        }
    }

    /**
     * 恢复网络错误的任务
     *
     * [说明]
     * - 1. 找到所有暂停的任务 -> 尝试启动 -> 失败放入等待队列
     * - 2. 若有任务启动成功，则无需调用 checkAndExecuteWait()
     * - 3. 若没有任何任务启动，调用 checkAndExecuteWait() 调度等待队列
     *
     * [说明]必须运行在协程中
     */
    private suspend fun resumeNetworkErrorTasks() {
        var startedCount = 0

        // Only network-paused tasks are considered. For example, with a limit of 2, one active
        // task and three network-paused tasks on a suitable network, the first task takes the free
        // slot and the other two go to the deque tail.
        downloadTaskMap.values
            .filter { it.isNetworkPaused() }
            .forEach { downloadTask ->
                if (isNowCanDownload(downloadTask)) {
                    activeTaskCount.addNonNegative(1)
                    downloadTask.start()
                    startedCount++
                } else {
                    insertIntoWaitQueue(downloadTask)
                }
            }

        // 如果没有任何任务启动，尝试检查等待队列
        if (startedCount == 0) {
            // When nothing started here, tasks queued earlier may still be runnable now, so a
            // drain is requested.
            checkAndExecuteWait()
        }
    }


    /**
     * Queues a task at most once, and only while it is still in the map; pending() is called only
     * when the task is actually inserted. A task that is already queued keeps its position, so
     * resume removes it first to move it to the head.
     */
    private fun insertIntoWaitQueue(downloadTask: DownloadTask, inHighestLevel: Boolean = false) {
        if (!waitQueue.contains(downloadTask) && downloadTaskMap.containsValue(downloadTask)) {
            if (inHighestLevel) {
                // contains(element)	            O(n)	n 是队列长度
                // 插到队列最前面	                O(1)	内部是链表结构，插到头不需要移动其他元素
                waitQueue.addFirst(downloadTask)
            } else {
                waitQueue.add(downloadTask)
            }
            downloadTask.pending()
        }
    }

    /**
     * 检查并执行等待队列中的任务
     *
     * [说明]
     * 1. 检查并发状态，若有其他线程执行则标记待补
     * 2. 批量遍历等待队列，能启动就启动，不能执行等待下次，保持任务间独立，避免影响整体
     * 3. 调度在 scope 中新启动的协程里执行
     */
    private fun checkAndExecuteWait() {
        // A request refused here does not set checkPending, so it leaves no follow-up pass behind.
        if (cancelling.get() || pausing.get() || networkMonitor.isNetworkUnavailable()) {
            return
        }

        // Only the caller that flips checkRunning from false to true launches a scheduling loop.
        // Every caller sets checkPending first, so a caller that loses the race still makes the
        // running loop, or its finally block, do another pass. A
        // second concurrent loop could start tasks past maxDownloadTaskLimit.
        checkPending = true
        if (!checkRunning.compareAndSet(false, true)) {
            return
        }

        // The drain runs in a new coroutine on scope, so callers, handler callbacks included,
        // return without waiting for it.
        scope.launch {
            try {
                do {
                    // The flag is cleared before each pass, so a request that arrives during the
                    // pass sets it again and forces another iteration.
                    checkPending = false
                    processWaitQueue()
                } while (checkPending)
            } finally {
                // checkRunning is released before checkPending is read again. This covers a
                // request that set the flag after the loop's last check but lost the
                // compare-and-set; the recursive call then claims the guard itself.
                checkRunning.set(false)
                if (checkPending) checkAndExecuteWait()
            }
        }
    }

    /*
    * 销毁下载管理器，释放所有资源
    *
    * [说明]
    * - 1. 取消所有协程
    * - 2. 停止网络监控
    */
    fun destroy() {
        Logger3.i(TAG, "destroy() called")
        // Cancelling scope also cancels every task IO scope created as its child, and a cancelled
        // scope cannot be restarted.
        scope.cancel()
        networkMonitor.stopMonitoring()
    }

    /**
     * Replaces any existing task with the same ID and returns the request's ID. isPriority only
     * matters when the new task cannot start now.
     */
    suspend fun enqueue(
        request: DownloadRequest,
        isPriority: Boolean = false
    ): String = withContext(scope.coroutineContext) {
        val downloadTask = createDownloadTask(request, config, downloader, repository)

        // 暂停并移除旧的相同id任务
        val id = downloadTask.id
        // Taking the old task out of the map first makes it fail the containsValue checks in
        // processWaitQueue and insertIntoWaitQueue. Its listener is then cleared, so its handler
        // is detached from it.
        val oldDownloadTask = downloadTaskMap.remove(id)
        oldDownloadTask?.run {
            waitQueue.remove(this)
            pause()
            listener = null
        }
        // The new task goes into the map before the start decision because insertIntoWaitQueue
        // only queues tasks that are present in the map.
        downloadTaskMap[id] = downloadTask
        Logger3.d(TAG, "add downloadTask to map, id = $id")
        if (isNowCanDownload(downloadTask)) {
            activeTaskCount.addNonNegative(1)
            downloadTask.start()
        } else {
            Logger3.i(TAG, "add downloadTask to waiting queue, id = $id")
            // 将任务插入等待队列，isPriority=true 时优先调度
            insertIntoWaitQueue(downloadTask, isPriority)
        }

        return@withContext id
    }

    /** 获取下载进度 */
    fun getProgress(downloadId: String): Double {
        // The query methods throw TaskNotFoundException for unknown IDs instead of returning a
        // default; hasTask is the check that does not throw.
        val downloadTask = downloadTaskMap[downloadId]
            ?: throw TaskNotFoundException("getProgress downloadId = $downloadId downloadTask not found ")
        return downloadTask.progress
    }

    /*
    * 获取当前下载速度
    * */
    fun getSpeed(downloadId: String): Long {
        val downloadTask = downloadTaskMap[downloadId]
            ?: throw TaskNotFoundException("getSpeed downloadId = $downloadId downloadTask not found ")
        return downloadTask.speed
    }

    fun getStatus(downloadId: String): Int {
        val downloadTask = downloadTaskMap[downloadId]
            ?: throw TaskNotFoundException("getStatus downloadId = $downloadId downloadTask not found ")
        return downloadTask.status
    }

    /*
    * 判断对应的下载任务在下载管理器中是否已经存在,不关心状态
    */
    fun hasTask(downloadId: String): Boolean = downloadTaskMap.containsKey(downloadId)

    fun isDownloading(downloadId: String): Boolean {
        val downloadTask = downloadTaskMap[downloadId]
            ?: throw TaskNotFoundException("isDownloading downloadId = $downloadId downloadTask not found ")
        return downloadTask.isDownloading()
    }

    /*  判断任务是否已经完成*/
    suspend fun isFinished(downloadId: String): Boolean {
        val downloadTask = downloadTaskMap[downloadId]
            ?: throw TaskNotFoundException("isFinished downloadId = $downloadId downloadTask not found ")
        return downloadTask.isFinished()
    }

    /**
     * 暂停指定ID的下载任务
     *
     * [说明]
     * 1. 根据下载ID获取对应的下载任务
     * 2. 从等待队列中移除该任务
     * 3. 调用下载任务的pause方法执行暂停
     */
    suspend fun pause(downloadId: String) = withContext(scope.coroutineContext){
        val downloadTask = downloadTaskMap[downloadId] ?: run {
            throw TaskNotFoundException("pause downloadId = $downloadId downloadTask not found ")
        }
        // Removing the task from the deque before pausing keeps a drain running at the same time
        // from polling and starting it.
        waitQueue.remove(downloadTask)
        downloadTask.pause()
    }

    /**
     * 暂停所有任务
     *
     * [说明]
     * - 1. 暂停时 设置状态，不会启动等待中的任务
     * - 2. 将每个任务从等待队列中移除
     * - 3. 遍历所有下载任务并调用其 pause 方法
     */
    suspend fun pauseAll() = withContext(scope.coroutineContext){
        // While pausing is set, drains exit early. The finally block clears the flag even if a
        // pause throws, so scheduling is not blocked from then on.
        pausing.set(true)
        try {
            downloadTaskMap.values.forEach { downloadTask ->
                waitQueue.remove(downloadTask)
                downloadTask.pause()
            }
        } finally {
            pausing.set(false)
        }
    }

    /**
     * 暂停仅Wi-Fi下载的任务
     *
     * [说明]
     * 1. 筛选出所有仅在Wi-Fi环境下执行的下载任务
     * 2. 对这些任务从等待队列中移除
     * 3. 调用任务的暂停方法停止下载
     */
    suspend fun pauseOnlyWifiTasks() {
        // Runs in the caller's context. Wi-Fi-only tasks are removed from the deque and paused
        // whatever their current status.
        val downloadTasks = downloadTaskMap.values.filter { it.isOnlyWifi() }
        downloadTasks.forEach { downloadTask ->
            waitQueue.remove(downloadTask)
            downloadTask.pause()
        }
    }

    /**
     * 更新下载任务的监听器
     *
     * [说明]
     * 1. 根据下载ID获取下载任务
     * 2. 创建新的DownloadTaskHandler并更新监听器
     * 3. 新的监听器用于处理下载任务的事件回调
     */
    fun registerDownloadListener(downloadId: String, downloadListener: DownloadListener) {
        val downloadTask = downloadTaskMap[downloadId] ?: run {
            throw TaskNotFoundException("updateDownloadListener downloadId = $downloadId downloadTask not found ")
        }
        // The new handler gets the same shared map, deque, counter and scheduling callback as a
        // handler created by enqueue.
        downloadTask.listener = DownloadTaskHandler(
            downloadId = downloadTask.id,
            listener = downloadListener,
            downloadTaskMap = downloadTaskMap,
            waitQueue = waitQueue,
            downloadingCount = activeTaskCount
        ) {
            checkAndExecuteWait()
        }
    }

    /**
     * 根据ID列表移除下载监听器
     *
     * [说明]
     * 1. 筛选出已完成的下载任务
     * 2. 对每个已完成任务释放其监听器资源
     */
    fun removeIpcDownloadListenerByIds(ids: List<String>) {
        Logger3.d(TAG, "removeIpcDownloadListenerByIds: $ids")
        val downloadTaskList = ids.map { id ->
            downloadTaskMap[id]
        }

        // Unknown IDs map to null and fail the filter; only tasks reporting isCompleted() have
        // removeListener called.
        downloadTaskList.filter { it?.isCompleted() == true }
            .forEach { it?.listener?.removeListener() }
    }

    /**
     * 重启指定ID的下载任务
     *
     * [说明]
     * 1. 根据下载ID获取对应的下载任务
     * 2. 检查任务当前状态和网络条件
     * 3. 如果任务可以下载，则重启任务
     * 4. 如果任务不能下载，则清理下载信息并将其放入等待队列
     */
    suspend fun restart(downloadId: String) = withContext(scope.coroutineContext){
        val downloadTask = downloadTaskMap[downloadId] ?: run {
            throw TaskNotFoundException("restart downloadId = $downloadId downloadTask not found ")
        }

        // The status is sampled before restart. A task already downloading holds a slot, so it is
        // restarted without isNowCanDownload and without incrementing the counter.
        val wasDownloading = downloadTask.isDownloading()
        if (wasDownloading || isNowCanDownload(downloadTask)) {
            Logger3.i(TAG, "restart downloadId = $downloadId")
            if (!wasDownloading) activeTaskCount.addNonNegative(1)
            downloadTask.restart()
        } else {
            Logger3.i(TAG, "restart downloadId = $downloadId" + ", add to waiting queue")
            // Download info is cleared before queueing because a later drain calls start(), not
            // restart(), on queued tasks.
            downloadTask.cleanDownloadInfo()
            insertIntoWaitQueue(downloadTask, inHighestLevel = false)
        }
    }

    /**
     * Applies restart's rule to every task in the map, whatever its status. Tasks that cannot run
     * go to the tail in map iteration order.
     */
    suspend fun restartAll() = withContext(scope.coroutineContext){
        downloadTaskMap.values.forEach { downloadTask ->
            val wasDownloading = downloadTask.isDownloading()
            if (wasDownloading || isNowCanDownload(downloadTask)) {
                    if (!wasDownloading) activeTaskCount.addNonNegative(1)
                    downloadTask.restart()
            } else {
                downloadTask.cleanDownloadInfo()
                insertIntoWaitQueue(downloadTask, inHighestLevel = false)
            }
        }
    }

    suspend fun restartFailureTasks() {
        // 状态 4 表示下载失败
        val downloadTasks =
            downloadTaskMap.values.filter { it.status == 4 }
        // Runs in the caller's context. No failed task is treated as holding a slot, so each one
        // started raises the counter.
        downloadTasks.forEach { downloadTask ->
            if (isNowCanDownload(downloadTask)) {
                activeTaskCount.addNonNegative(1)
                downloadTask.restart()
            } else {
                downloadTask.cleanDownloadInfo()
                insertIntoWaitQueue(downloadTask, inHighestLevel = false)
            }
        }
    }

    /** 恢复指定ID的暂停任务 */
    suspend fun resume(downloadId: String) = withContext(scope.coroutineContext){
        val downloadTask = downloadTaskMap[downloadId] ?: run {
            throw TaskNotFoundException("resume downloadId = $downloadId downloadTask not found ")
        }
        // 状态 2 表示已暂停
        if(downloadTask.status == 2) {
            // A paused task that cannot start now is moved to the deque head, so the next drain
            // tries it before the others.
            if (isNowCanDownload(downloadTask)) {
                activeTaskCount.addNonNegative(1)
                downloadTask.start()
            } else {
                waitQueue.remove(downloadTask)
                insertIntoWaitQueue(downloadTask, inHighestLevel = true)
            }
        } else {
            Logger3.w(TAG, "resume downloadId = $downloadId"+ " not paused")
        }
    }

    /**
     * Example: with a limit of 2, none active and three paused tasks on a suitable network, two
     * tasks start and one is queued. Because startedCount is then 2, no drain is requested.
     */
    suspend fun resumeAll() = withContext(scope.coroutineContext) {
        var startedCount = 0
        downloadTaskMap.values
            .filter { it.status == 2 }
            .forEach { downloadTask ->
                if (isNowCanDownload(downloadTask)) {
                    activeTaskCount.addNonNegative(1)
                    downloadTask.start()
                    startedCount++
                } else {
                    insertIntoWaitQueue(downloadTask, false)
                }
            }
        // 没有任务同步启动时才需要调度等待队列
        if (startedCount == 0) {
            checkAndExecuteWait()
        }
    }


    /** 取消下载 */
    suspend fun cancel(downloadId: String) = withContext(scope.coroutineContext){
        // Taking the task out of the map first means a drain that polls it before the deque
        // removal drops it instead of starting it.
        val downloadTask = downloadTaskMap.remove(downloadId) ?: run {
            throw TaskNotFoundException("cancel downloadId = $downloadId downloadTask not found ")
        }
        waitQueue.remove(downloadTask)
        downloadTask.cancel()
    }

    /**
     * 取消所有下载任务
     *
     * [说明]
     * 1. 设置取消标志，防止取消过程中启动新任务
     * 2. 遍历所有下载任务并调用取消方法
     * 3. 从任务映射表和等待队列中移除所有任务
     * 4. 使用 finally 确保标志位正确重置
     */
    suspend fun cancelAll() = withContext(scope.coroutineContext){
        Logger3.i(TAG, "cancelAll() called")
        // Setting cancelling first makes running drains stop and refuses new ones, so queued tasks
        // are not started while others are being cancelled.
        cancelling.set(true)
        try {
            downloadTaskMap.values.forEach { downloadTask ->
                downloadTask.cancel()
                // Removing entries while iterating is allowed here: ConcurrentHashMap iterators
                // are weakly consistent and do not throw ConcurrentModificationException.
                downloadTaskMap.remove(downloadTask.id)
                waitQueue.remove(downloadTask)
            }
        } finally {
            cancelling.set(false)
        }
    }

    /**
     * 清除运行中的下载任务的UI监听器
     *
     * [说明]
     * 1. 筛选出 isRunning() 为 true 的下载任务
     * 2. 逐个清除这些任务的UI监听器引用
     */
    fun clearUiListeners() {
        Logger3.d(TAG, "clearUiListeners: ")
        // Only tasks reporting isRunning() lose their listener; the listeners of all other tasks
        // stay attached.
        val activeTasks = downloadTaskMap.values.filter { it.isRunning() }
        activeTasks.forEach { it.listener?.removeListener() }
    }

    companion object {
        private const val TAG: String = "DownloadManager"
    }
}
