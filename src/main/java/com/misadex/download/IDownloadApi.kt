package com.misadex.download

import com.misadex.download.data.DownloadRequest
import com.misadex.download.logic.exception.TaskNotFoundException
import logging.Logger3
import app.ipc.IpcHandler
import com.wx.desktop.core.util.ContextUtil
import download.DownloadListener

interface IDownloadApi {


    /**
     * 添加下载任务
     */
    suspend fun enqueue(request: DownloadRequest): String

    /**
     * 批量移除已完成任务的 IPC 下载监听
     * @param taskIds 任务ID列表
     */
    fun removeIpcDownloadListenerByIds(taskIds: List<String>)


    /**
     * 恢复所有任务
     */
    suspend fun resumeAll()

    /**
     * 暂停所有任务
     */
    suspend fun pauseAll()

    /**
     * 取消所有任务
     */
    suspend fun cancelAll()

    /**
     * 重试所有失败的任务
     */
    suspend fun restartFailureTasks()


    /**
     * 暂停某个任务
     */
    @Throws(TaskNotFoundException::class)
    suspend fun pauseTask(taskId: String)


    /**
     * 恢复指定任务
     */
    suspend fun resumeTask(taskId: String)

    /**
     * 取消指定任务
     */
    suspend fun cancelTask(taskId: String)

    // ===== 状态查询 =====

    /** 判断是否存在任务 */
    fun hasTask(taskId: String): Boolean

    /** 是否为活跃任务 */
    @Throws(TaskNotFoundException::class)
    fun isTaskActive(taskId: String): Boolean

    /** 是否已完成 */
    @Throws(TaskNotFoundException::class)
    suspend fun isTaskCompleted(taskId: String): Boolean

    /** 获取状态 */
    @Throws(TaskNotFoundException::class)
    fun getStatus(taskId: String): Int

    /** 获取进度 */
    @Throws(TaskNotFoundException::class)
    fun getProgress(taskId: String): Double

    /** 获取下载速度（字节/秒） */
    @Throws(TaskNotFoundException::class)
    fun getSpeed(taskId: String): Long


    /** 重新下载单个任务 */
    @Throws(TaskNotFoundException::class)
    suspend fun restartTask(taskId: String)


    /** 恢复未完成任务 */
    suspend fun restoreTasks()

    /**
     * 暂停仅在 WiFi 下下载的任务
     */
    suspend fun pauseOnlyWifiTasks()

    /**
     * 下载的 IPC actor（id 90）
     */
    fun actor(): IpcHandler

    /**
     * 设置下载监听
     */
    fun setDownloadListener(taskId: String, listener: DownloadListener)


    /**
     * 释放资源
     */
    fun release()

    /**
     * 销毁
     */
    fun onDestroy()

    /**
     * Lazy uses synchronized initialization by default, so concurrent first calls still create
     * only one DownloadApiImpl. The application context is read on that first access, not when the
     * interface loads.
     */
    companion object {
        // 使用延迟初始化的单例DownloadApiImpl
        private val downloadApi = lazy { DownloadApiImpl(ContextUtil.getContext()) }

        // 获取DownloadApiImpl的单例
        private fun getDownloadApiImpl() = downloadApi.value

        // Every call returns the same instance.
        fun getInstance(): IDownloadApi = getDownloadApiImpl()
    }
}
