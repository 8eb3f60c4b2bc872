package com.misadex.download

import com.misadex.download.data.DownloadRequest
import com.misadex.download.logic.exception.TaskNotFoundException
import common.Logger3
import d9.c
import download.DownloadListener

interface IDownloadApi {


    /**
     * 添加下载任务
     */
    suspend fun enqueue(request: DownloadRequest): String

    /**
     * 批量取消下载任务
     * @param taskIds 要取消的任务ID列表
     */
    fun cancelTasks(taskIds: List<String>)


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
     * 删除所有任务
     */
    suspend fun deleteAll()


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
    fun getStatus2(taskId: String): Int

    /** 获取进度 */
    @Throws(TaskNotFoundException::class)
    fun getProgress(taskId: String): Double

    /** 获取已下载字节 */
    @Throws(TaskNotFoundException::class)
    fun getDownloadedBytes(taskId: String): Long


    /** 删除单个任务 */
    @Throws(TaskNotFoundException::class)
    suspend fun deleteTask(taskId: String)


    /** 恢复未完成任务 */
    suspend fun restoreTasks()

    /**
     * 同步任务
     */
    suspend fun syncTasks()

    /**
     * 观察任务变化
     */
    fun observeTasks(): c

    /**
     * 设置下载监听
     */
    fun setDownloadListener(taskId: String, listener: DownloadListener?)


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
     * only one DownloadApiImpl. Logger3.appContext is read on that first access, not when the
     * interface loads.
     */
    companion object {
        // 使用延迟初始化的单例DownloadApiImpl
        private val downloadApi = lazy { DownloadApiImpl(Logger3.appContext) }

        // 获取DownloadApiImpl的单例
        private fun getDownloadApiImpl() = downloadApi.value

        // Every call returns the same instance.
        fun getInstance(): IDownloadApi = getDownloadApiImpl()
    }
}
