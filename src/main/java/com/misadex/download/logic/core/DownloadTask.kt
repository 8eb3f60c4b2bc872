/*
 * Downloads one file by splitting its byte range into chunks, each driven by a DownloadChunk, then
 * joins the chunk temp files into the save path and checks the size and an optional MD5. start()
 * first reads the stored status, then resumes stored chunks when their count matches, restarts
 * when it does not, or begins a fresh download. Chunks report back through onChunkDownloading,
 * onChunkComplete and onChunkError, which update shared counters and trigger either the merge or
 * error handling. Status codes 1–4 live in data and are persisted through updateStatus, while
 * handleDownloadError either retries after a growing delay via restart() or marks failure and
 * deletes the stored data. cancel() is final: it sets cancelled, which makes start and restart
 * return early, and it cancels ioScope.
 */
package com.misadex.download.logic.core

import android.content.Context
import android.os.SystemClock
import com.misadex.download.data.DownloadError
import com.misadex.download.data.entity.DownloadChunkData
import com.misadex.download.data.entity.DownloadData
import com.misadex.download.logic.exception.DownloadException
import download.DownloadTaskHandler
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger3
import app.download.repo.DownloadSource
import app.download.repo.DownloadStore
import app.util.FileUtils
import app.util.MemoryUtil

/**
 * 📥 单个文件的下载任务，支持多线程分块下载、断点续传、进度监听、暂停/继续/取消等功能。
 *
 * 支持下载错误重试策略，同时通过 repository 持久化下载数据，
 * 通过协程管理异步操作，并对外提供完整的下载生命周期控制接口。
 *
 * 状态值：1 下载中，2 暂停，3 完成，4 失败
 */
class DownloadTask(
    private val data: DownloadData,
    var listener: DownloadTaskHandler?,
    private val ioScope: CoroutineScope,
    private val downloader: DownloadSource,
    private val repository: DownloadStore,
    private val tempDirectory: String?,
    private val context: Context
) {
    /**
     * Set from the server size in newDownload or resumeDownload, or lazily in verifyFileIntegrity;
     * it is the denominator for progress.
     */
    private var totalBytes: Long = 0                          // 文件总大小（字节）✅ 单位字节
    /**
     * Summed across all chunks from their callbacks; resumeDownload seeds it with the sizes of
     * existing temp files.
     */
    private val downloadedBytes = AtomicLong(0)         // 已下载字节数（原子）✅ 单位字节
    /**
     * Guards startDownloadChunks so chunks start only once via compareAndSet; cleared by
     * stopDownloadChunks and when all chunks finish.
     */
    private val chunkDownloading = AtomicBoolean(false) // 是否正在下载（线程安全）✅ 状态标记
    /**
     * Prevents two merges when several chunks finish together and each calls onChunkComplete.
     */
    private val isMerging = AtomicBoolean(false)       // 是否正在合并分块 ✅ 状态标记
    private val downloadChunks = ArrayList<DownloadChunk>()   // 下载分块列表 ✅ 管理多个分块任务
    /**
     * Decremented once per retry in handleDownloadError; this class never refills it, so the
     * budget spans every restart of this task object.
     */
    private var remainingRetries: Int = data.retryCount        // 剩余重试次数 ✅ 控制重试逻辑
    /**
     * Once true, start, restart and pause return early.
     */
    private var cancelled = false                       // 是否取消下载 ✅ 控制取消逻辑
    /**
     * True only when pause was called with networkPaused = true; read by isNetworkPaused and
     * cleared when chunks start again.
     */
    private var paused = false                          // 暂停时传入的标记 ✅ 见 pause()
    @Volatile
    var progress: Double = 0.0    // 当前进度百分比（两位小数）✅ 单位百分比
        private set

    /**
     * Bytes per second, recomputed by updateSpeed at most once per data.speedCalculationInterval.
     */
    var speed: Long = 0           // 当前下载速度 ✅ 单位字节/秒
        private set
    private var lastSpeedTime: Long = 0                    // 上次速度计算时间（毫秒）✅ 用于速度计算
    private var lastSpeedBytes: Long = 0                   // 上次速度计算时已下载字节数 ✅ 用于速度计算
    /**
     * Class of the first chunk exception since chunks were last started; later errors are ignored
     * while it is set.
     */
    private var errorType: Class<*>? = null

    /**
     * 🔧 创建下载分块数据列表
     * @param downloadId 下载任务唯一标识
     * @param threadCount 分块线程数量
     * @param fileSize 文件总大小（字节）
     * @return 下载数据分块列表，出错时返回空列表
     */
    private fun createChunkDataList(
        downloadId: String,
        threadCount: Int,
        fileSize: Long
    ): List<DownloadChunkData> {

        // With no chunk data, startDownloadChunks finds nothing to start and goes straight to
        // onChunkComplete.
        if (threadCount <= 0) return emptyList()

        // Integer division, so any remainder is left for the last chunk.
        val chunkSize = fileSize / threadCount

        return try {
            val list = ArrayList<DownloadChunkData>(threadCount)
            for (i in 0 until threadCount) {
                val start = i * chunkSize
                // Ranges are inclusive. Example: fileSize 10 and threadCount 3 give chunkSize 3
                // and ranges 0–2, 3–5, 6–9, so the last chunk takes the extra byte.
                val end = if (i == threadCount - 1) fileSize - 1 else (i + 1) * chunkSize - 1
                // createTempFilePath throws when no directory can be found; the catch below turns
                // that into an empty list.
                list.add(DownloadChunkData(downloadId, start, end, createTempFilePath(i)))
            }
            list
        } catch (e: Exception) {
            Logger3.e("DownloadTask", "createChunkDataList error = ${e.message}")
            emptyList()
        }
    }


    /**
     * 🔧 创建临时文件路径
     * @param index 分块索引（从 0 开始）
     * @return 临时文件路径
     * @throws IllegalArgumentException 如果 tempDirectory 为空或为空白字符串
     */
    private fun createTempFilePath(index: Int): String {
        val file = File(data.savePath)
        // The save file's name without its last extension becomes the temp file prefix.
        val fileName = file.name.substringBeforeLast(".")
        // Temp files go into tempDirectory when it is given, otherwise next to the save file.
        val directory = tempDirectory ?: file.parentFile?.absolutePath

        require(!directory.isNullOrBlank()) { "tempDirectory is null or blank" }

        // The millisecond timestamp plus the chunk index keeps names from different runs apart,
        // e.g. name_<millis>_2.temp for chunk 2.
        return File(
            directory,
            "${fileName}_${System.currentTimeMillis()}_$index.temp"
        ).absolutePath
    }

    /**
     * 🔧 合并分块文件
     * 将所有分块文件按起始位置顺序合并到目标文件，每个分块合并后删除分块文件
     */
    private suspend fun mergeChunkFiles() = withContext(Dispatchers.IO) {
        // Makes sure the target file exists before it is opened; the result is only logged.
        val createNewFileResult = FileUtils.createFile(data.savePath)
        Logger3.i("DownloadTask", "mergeChunkFiles createNewFileResult = $createNewFileResult")
        // 使用 BufferedOutputStream 优化写入性能
        BufferedOutputStream(FileOutputStream(File(data.savePath))).use { finalFile ->
            downloadChunks.sortedBy { it.startPos }.forEach { chunk ->
                val chunkFile = chunk.tempFile
                // Chunks are copied in startPos order, so their bytes land in their original
                // order, and the FileOutputStream above truncates any earlier content of the save
                // file.
                val bufferedInputStream =
                    BufferedInputStream(FileInputStream(chunkFile))

                bufferedInputStream.use { bufferedInput ->
                    bufferedInput.copyTo(finalFile)
                }

                // 合并后立即删除分块文件
                if (chunkFile.exists()) {
                    // Each temp file is removed as soon as its bytes are copied, so merged data
                    // does not take space twice.
                    chunkFile.delete()
                }
            }
        }
    }

    /**
     * 🔧 验证下载文件的完整性
     * 检查文件是否存在、大小是否匹配、MD5是否匹配
     * @throws DownloadException 如果文件验证失败
     */
    private suspend fun verifyFileIntegrity() = withContext(Dispatchers.IO) {
        // A missing file throws, which isFinished turns into false and onChunkComplete turns into
        // a retryable FILE_ERROR.
        if (!FileUtils.isFileExist(data.savePath)) {
            Logger3.i("DownloadTask", "verifyFileIntegrity File does not exist: ${data.savePath}")
            throw DownloadException("文件不存在，文件路径：${data.savePath}")
        }

        // 验证文件大小
        val file = File(data.savePath)
        val fileSize = FileUtils.getFileLength(file)
        // Asks the server for the size only when it is not yet known, e.g. when isFinished runs on
        // a freshly built task.
        totalBytes = if (totalBytes > 0) totalBytes else downloader.getFileSize(data.url)

        // Even a one-byte difference fails the check.
        if (fileSize != totalBytes) {
            throw DownloadException("文件大小不匹配，文件大小：$fileSize, 预期大小：$totalBytes")
        }

        // 验证MD5（如果提供了MD5）
        if (data.md5.isNotEmpty()) {
            val fileMD5 = FileUtils.getFileMd5(file)
            if (data.md5 != fileMD5) {
                throw DownloadException("文件MD5校验不通过，文件MD5：$fileMD5, 预期MD5：${data.md5}")
            }
        }
    }

    /**
     * 🔧 启动下载分块线程
     * 启动所有未完成的分块下载任务，全部已完成时直接进入完成处理
     */
    private fun startDownloadChunks() {
        // Clearing errorType re-arms onChunkError for the new run.
        errorType = null
        paused = false
        val startableChunks = downloadChunks.filterNot { it.isComplete }
        Logger3.i("DownloadTask", "startDownloadChunks url = ${data.url} ,savePath = ${data.savePath} $startableChunks")
        if (startableChunks.isNotEmpty()) {
            // Status 2 means paused; a pause recorded before this call keeps chunks from starting.
            val isPaused = data.status == 2
            // compareAndSet turns a second call into a no-op while chunks are running.
            if (!isPaused && !cancelled && chunkDownloading.compareAndSet(false, true)) {
                startableChunks.forEach { chunk ->
                    chunk.start()
                }
            }
        } else {
            // When every chunk is already complete, e.g. on a resume after all of them finished,
            // this goes straight to the merge.
            onChunkComplete()
        }
    }

    /**
     * 🔧 停止下载分块线程
     * 停止所有下载分块任务
     * @param cancelled 是否取消下载
     */
    private fun stopDownloadChunks(cancelled: Boolean) {
        // pause passes false and cleanDownloadInfo passes true; the flag is handed to each chunk.
        downloadChunks.forEach { chunk ->
            chunk.stop(cancelled)
        }
        chunkDownloading.set(false)
    }

    /**
     * 计算下载速度，每隔 speedCalculationInterval 毫秒更新一次
     */
    private fun updateSpeed() {
        // elapsedRealtime is monotonic, so changes to the wall clock do not distort speed.
        val now = SystemClock.elapsedRealtime()
        val bytes = downloadedBytes.get()
        // The first sample only records a baseline, and speed keeps its previous value.
        if (lastSpeedTime == 0L) {
            lastSpeedTime = now
            lastSpeedBytes = bytes
            return
        }
        val elapsed = now - lastSpeedTime
        if (elapsed >= data.speedCalculationInterval) {
            // Example: 2,000,000 new bytes over 1,000 ms give 2,000,000 bytes per second.
            speed = (bytes - lastSpeedBytes) * 1000 / elapsed
            lastSpeedTime = now
            lastSpeedBytes = bytes
        }
    }

    /**
     * 处理下载错误
     * @param message 错误信息
     * @param isRetryable 是否可重试
     * @param error 错误类型（含 code）
     */
    private suspend fun handleDownloadError(
        message: String,
        isRetryable: Boolean,
        error: DownloadError
    ) {

        // 先检查是否可以重试
        if (isRetryable && remainingRetries > 0) {
            // 按指数退避延迟后重启下载
            Logger3.w("DownloadTask", "下载错误重试，错误信息：$message")
            remainingRetries--
            val backoffDelay = 500L * (1L shl (data.retryCount - remainingRetries - 1))
            delay(backoffDelay)
            // restart deletes stored data and begins again from byte zero instead of resuming.
            restart()
            return
        }

        // 不可重试或已达到最大重试次数
        updateStatus(4)
        // The listener hears the error before cleanDownloadInfo deletes the record and cancels the
        // chunks.
        listener?.onError(message, error.code)
        cleanDownloadInfo()

    }

    /**
     * 启动下载任务
     */
    suspend fun start() {
        Logger3.i("DownloadTask", "start() called")
        // cancelled stays true for the rest of this object's life.
        if (cancelled) {
            Logger3.w("DownloadTask", "启动下载任务失败，下载任务已取消")
            return
        }

        // 检查当前状态
        val download = repository.getDownloadData(data.id)
        // Takes the stored status when a record exists, so a completed or paused state saved
        // earlier decides what follows.
        if (null != download) {
            updateStatus(download.status)
        }

        // 如果任务正在下载中，直接返回
        if (isDownloading()) return

        // 重置监听状态
        listener?.reset()

        // 如果文件已下载完成且存在
        if (isFinished()) {
            // A finished and verified file reports 100% and completion without starting any
            // chunks.
            progress = 100.0
            listener?.onProgress(progress, speed)
            listener?.onComplete()
            return
        }

        // 更新状态为下载中
        updateStatus(1)
        // 处理下载任务
        initializeDownloadChunks()
        Logger3.i(
            "DownloadTask",
            "start chunkDownloaderSize = ${downloadChunks.size} , chunkCount = ${data.chunkCount}"
        )
        // Stored chunks are resumed when their count matches data.chunkCount and discarded through
        // restart when it differs; with no stored chunks the code falls through to newDownload.
        if (downloadChunks.isNotEmpty()) {
            if (downloadChunks.size != data.chunkCount) {
                // 分块数不同，重新下载
                restart()
                return
            } else {
                // 断点续传
                resumeDownload()
                return

            }

        }
        // 新建下载
        newDownload()
    }

    /**
     * 重启下载任务
     */
    suspend fun restart() {
        Logger3.i("DownloadTask", "restart() called")
        if (cancelled) {
            Logger3.w("DownloadTask", "重新启动下载任务失败，下载任务已取消")
            return
        }
        // 更新状态为下载中
        updateStatus(1)
        // 清理下载信息
        cleanDownloadInfo()
        // 重置监听状态
        listener?.reset()
        // 新建下载
        newDownload()
    }

    /**
     * 新建下载
     */
    private suspend fun newDownload() {
        Logger3.i("DownloadTask", "newDownload() called")
       // A failed size lookup counts as a retryable server error.
       val fileSize = try {
            downloader.getFileSize(data.url)
        } catch (e: Exception) {
            handleDownloadError(
                "下载失败，原因：${e.message}",
                true,
                DownloadError.SERVER_ERROR
            )
            return
        }
        // 检查存储空间
        if (!MemoryUtil.isMemorySufficient(context, fileSize)) {
            // Lack of storage space is not retried.
            handleDownloadError(
                "下载失败，原因：SD卡内存不足",
                false,
                DownloadError.STORAGE_ERROR
            )
            return
        }
        // Counters are reset before chunks are rebuilt; restart has normally already emptied
        // downloadChunks through cleanDownloadInfo.
        this.totalBytes = fileSize
        downloadedBytes.set(0)
        progress = 0.0
        downloadChunks.clear()
        // 未下载先生成下载数据
        val downloadChunkDataList =
            createChunkDataList(data.id, data.chunkCount, fileSize)
        // 将下载切块
        downloadChunkDataList.forEach { chunkData ->
            val chunk = DownloadChunk(
                url = data.url,
                data = chunkData,
                downloader = downloader,
                ioScope = ioScope,
                onDownloading = ::onChunkDownloading,
                onComplete = ::onChunkComplete,
                onError = ::onChunkError
            )
            // Every chunk reports through the three callbacks bound to this task.
            downloadChunks.add(chunk)
        }
        // Chunks start only after the task and chunk records are saved, so a later start can
        // resume them; a failed save is treated as retryable.
        try {
            Logger3.d("DownloadTask", "newDownload: repository $downloadChunkDataList")
            // 保存下载任务和分块数据
            repository.addData(data, downloadChunkDataList)
            Logger3.d("DownloadTask", "newDownload: startDownloadChunks")
            startDownloadChunks()
        } catch (e: Exception) {
            Logger3.e("DownloadTask", "newDownload addData error = ${e.message}")
            handleDownloadError(
                "下载失败，原因：下载数据保存失败",
                true,
                DownloadError.UNKNOWN_ERROR
            )
        }
    }

    /**
     * 继续下载
     */
    private suspend fun resumeDownload() {
        Logger3.i("DownloadTask", "resumeDownload() called")
        try {
            // Reuses a known size, otherwise asks the server.
            totalBytes = if (totalBytes > 0) totalBytes else downloader.getFileSize(data.url)
        } catch (e: Exception) {
            handleDownloadError(
                "下载失败，原因：${e.message}",
                true,
                DownloadError.SERVER_ERROR
            )
            return
        }

        var sum = 0L
        // The downloaded amount is rebuilt from the temp files on disk, e.g. temp files of 300 and
        // 200 bytes set it to 500.
        downloadChunks.forEach { chunk -> sum += chunk.tempFileSize }
        downloadedBytes.set(sum)
        // 检查剩余部分的存储空间
        if (!MemoryUtil.isMemorySufficient(context, totalBytes - downloadedBytes.get())) {
            handleDownloadError(
                "下载失败，原因：SD卡内存不足",
                false,
                DownloadError.STORAGE_ERROR
            )
            return
        }
        // 继续下载
        startDownloadChunks()
    }

    /**
     * 暂停下载
     * @param networkPaused 是否因网络错误暂停
     */
    suspend fun pause(networkPaused: Boolean = false) {
        // Ignored when cancelled, completed (3) or already paused (2).
        if (cancelled) return
        if (3 == data.status) return
        if (2 == data.status) return
        // Kept so that isNetworkPaused can tell a network pause from a user pause.
        paused = networkPaused
        // Chunks are stopped only when running, but status becomes 2 either way, which also stops
        // startDownloadChunks from launching them.
        if (isDownloading()) {
            stopDownloadChunks(false)
        }
        // 更新状态为暂停
        updateStatus(2)
        // 通知监听暂停
        listener?.onPause()
    }

    /**
     * 通知监听器任务处于等待状态
     */
    fun pending() {
        listener?.onPending()
    }


    /**
     * 更新下载任务进度
     * @param loadedBytes 新下载的字节数
     * @param startPos 分块起始位置
     * @param endPos 分块结束位置
     */
    @Synchronized
    private fun onChunkDownloading(loadedBytes: Long, startPos: Long, endPos: Long) {
        // 下载进度已大于100%，不再处理
        if (progress > 100) return

        // 累加已下载字节数
        downloadedBytes.addAndGet(loadedBytes)
        // 更新下载速度
        updateSpeed()
        // 计算下载进度
        val currentProgress = (downloadedBytes.get() / totalBytes.toDouble() * 100)

        // 下载完成或达到回调间隔时才通知进度
        if (currentProgress == 100.0 || currentProgress - progress >= data.progressCallbackInterval) {
            // 保留两位小数
            progress = String.format(Locale.US, "%.2f", currentProgress).toDouble()
            listener?.onProgress(progress, speed)
            // 下载进度大于100%，停止下载并处理下载错误
            if (progress > 100) {
                // Over 100% means more bytes arrived than totalBytes; all chunks are cancelled,
                // and the check at the top of this method drops any further callbacks.
                stopDownloadChunks(true)
                // handleDownloadError is suspend, so it is launched on ioScope instead of running
                // inside this synchronized callback.
                ioScope.launch {
                    handleDownloadError("下载错误，原因：下载进度大于100", true, DownloadError.FILE_ERROR)
                }
            }
        }
    }

    /**
     * 分块下载完成回调函数
     * 该函数会在每次分块下载完成后被调用
     * 如果还有分块未完成或正在合并分块文件，则直接返回
     * 否则启动一个协程来合并分块文件并验证文件完整性
     * 如果在此过程中出现异常，则交给下载错误处理
     */
    @Synchronized
    private fun onChunkComplete() {
        Logger3.i("DownloadTask", "onChunkComplete() called")
        // Each finishing chunk calls this, and only the call that finds every chunk complete moves
        // on; an empty list also counts as complete.
        val isCompleted = downloadChunks.all { it.isComplete }
        if (!isCompleted) return
        // 是否合并中，处理完将设置为false
        if (isMerging.getAndSet(true)) {
            // A merge already under way absorbs later completion calls.
            Logger3.i("DownloadTask", "onChunkComplete isMerging")
            return
        }
        chunkDownloading.set(false)
        // Merge and verification run off the callback thread, and status 3 is written only after
        // both succeed.
        ioScope.launch {
            try {
                Logger3.d("DownloadTask", "onChunkComplete: merge and verify")
                // 合并完成后验证文件完整性
                mergeChunkFiles()
                verifyFileIntegrity()
                // 下载完成
                updateStatus(3)

                listener?.onComplete()
                Logger3.i("DownloadTask", "onChunkComplete complete")
            } catch (e: Exception) {
                Logger3.d("DownloadTask", "onChunkComplete: error", e)
                // Merge or verification failures are retryable and restart from byte zero.
                handleDownloadError(
                    "下载错误，原因：合并文件错误，错误信息:${e.message}",
                    true,
                    DownloadError.FILE_ERROR
                )
            } finally {
                // Reset in finally so that a later run can merge again.
                isMerging.set(false)
            }

        }
    }


    /**
     * 下载错误回调函数，只处理第一次出现的错误
     * @param e 异常信息
     */
    @Synchronized
    private fun onChunkError(e: Exception) {
        // Only the first error since startDownloadChunks is acted on, since concurrent chunks
        // often fail together.
        if (null != errorType) {
            Logger3.i(
                "DownloadTask",
                "onChunkError currentException = ${errorType} ,newException = ${e::class.java}"
            )
            return
        }
        errorType = e::class.java

        ioScope.launch {
            when (e) {
                is SocketException, is SocketTimeoutException, is SSLException ->  {// 网络不可用错误
                    // Socket, timeout and SSL errors pause the task with the network flag instead
                    // of spending retries; any other exception goes through handleDownloadError.
                    pause(true)
                    listener?.onError("网络连接错误", DownloadError.NETWORK_ERROR.code)
                }
                // 下载失败处理
                else -> handleDownloadError("下载错误，原因：分块下载错误，错误信息: ${e.message}", true, DownloadError.UNKNOWN_ERROR)
            }
        }
    }

    /**
     * 初始化下载分块线程
     * 获取已有的下载数据分块，并为每个分块创建下载线程
     */
    private suspend fun initializeDownloadChunks() = withContext(Dispatchers.IO) {
        // 如果分块已初始化，直接返回
        if (downloadChunks.isNotEmpty()) return@withContext
        // 获取已有数据分块
        val chunkDataList = repository.getChunkDataList(data.id)
        // 创建下载分块任务
        chunkDataList.forEach { chunkData ->
            val chunk = DownloadChunk(
                url = data.url,
                data = chunkData,
                downloader = downloader,
                ioScope = ioScope,
                onDownloading = ::onChunkDownloading,
                onComplete = ::onChunkComplete,
                onError = ::onChunkError
            )
            // 添加到分块列表中
            downloadChunks.add(chunk)
        }
    }

    /**
     * 更新下载任务状态
     * 如果当前状态与传入的状态不同，则更新数据库
     * @param status 新的下载状态
     */
    suspend fun updateStatus(status: Int) {
        Logger3.i("DownloadTask", "updateStatus status = $status")
        // The repository is written only when the status actually changes, so repeating a status
        // costs no write.
        if (data.status != status) {
            // 更新内存和数据库中的下载任务状态
            data.status = status
            repository.updateDownloadData(data)
        }
    }

    /**
     * 删除下载任务数据，停止并取消所有下载分块，并清空下载分块列表。
     */
    suspend fun cleanDownloadInfo() {
        // The record is removed first, then the chunks are cancelled and dropped, so the next
        // start finds no chunks and begins fresh.
        repository.deleteData(data.id)
        stopDownloadChunks(true)
        downloadChunks.clear()
    }

    /**
     * 取消下载任务
     */
    suspend fun cancel() {
        Logger3.i("DownloadTask", "cancel() called")
        // Set before cleanup so that later start or restart calls return early.
        cancelled = true
        cleanDownloadInfo()
        // Cancels the whole ioScope received in the constructor, ending every coroutine launched
        // on it.
        ioScope.cancel()
        // 通知监听取消
        listener?.cancel()
        // Dropping the listener stops later callbacks from reaching it.
        listener = null
    }

    /**
     * 下载任务ID
     */
    val id: String
        get() = data.id

    /**
     * 下载任务状态
     */
    val status: Int
        get() = data.status

    /**
     * 状态为下载中，且存在下载分块，并且分块正在下载时返回 true
     */
    fun isDownloading(): Boolean {
        // All three must hold; status 1 alone is also true while chunks are being prepared.
        return data.status == 1 && downloadChunks.isNotEmpty() && chunkDownloading.get()
    }

    /**
     * 状态为完成且本地下载文件存在且完整才返回 true
     */
    suspend fun isFinished(): Boolean {
        // Any status other than 3 skips the file check; for status 3 verifyFileIntegrity may ask
        // the server for the size when totalBytes is still 0.
        if (data.status != 3) return false
        return try {
            verifyFileIntegrity()
            true
        } catch (e: Exception) {
            Logger3.w("DownloadTask", "isFinished verifyFileIntegrity error = ${e.message}")
            false
        }
    }

    /**
     * 监听器的 priority 为完成状态时返回 true
     */
    fun isCompleted(): Boolean {
        // Reads getPriority from the handler's nested listener, independently of data.status; a
        // null listener yields false.
        return listener?.listener?.getPriority() == 3
    }

    /**
     * 监听器的 priority 为下载中状态时返回 true
     */
    fun isRunning(): Boolean {
        // Same source as isCompleted, checking for priority 1 instead of 3.
        return listener?.listener?.getPriority() == 1
    }

    /**
     * 状态为暂停，且暂停时传入的标记为 true 时返回 true
     */
    fun isNetworkPaused(): Boolean {
        // A user pause leaves paused false, so only network pauses return true.
        return data.status == 2 && paused
    }

    /**
     * 是否仅在 WiFi 下下载
     */
    fun isOnlyWifi(): Boolean {
        return data.onlyWifi
    }
}
