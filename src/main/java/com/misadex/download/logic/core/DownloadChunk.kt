/*
 * Downloads one byte range of a file into its own temp file and resumes from whatever that file
 * already holds. start() sets an atomic flag and launches startDownload on ioScope. startDownload
 * first waits for any earlier stop cleanup, then derives the resume offset, and realDownload
 * appends the streamed range to the temp file. The chunk counts as done only when the temp file
 * length equals the expected size. stop() cancels the job and queues a cleanup job that the next
 * start waits for.
 */
package com.misadex.download.logic.core

import app.download.repo.DownloadSource
import app.util.FileUtils
import com.misadex.download.data.entity.DownloadChunkData
import com.misadex.download.logic.exception.DownloadException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger3
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

class DownloadChunk(
    private val url: String, // 下载的地址,备用
    private val data: DownloadChunkData,
    private val downloader: DownloadSource,
    private val ioScope: CoroutineScope,
    private val onComplete: () -> Unit,
    private val onDownloading: (Long, Long, Long) -> Unit,
    private val onError: (Exception) -> Unit
) {

    // 下载job
    private var job: Job? = null

    // stop() 启动的收尾job, 新的下载需等它结束
    private var pendingStop: Job? = null

    // 下载标记
    private var downloadedBytes = AtomicLong(0)

    // 预计下载大小
    private val chunkSize = data.endPos - data.startPos + 1

    // 当前文件是否正在下载中
    private val isDownloading = AtomicBoolean(false)

    // 临时文件
    val tempFile: File by lazy {
        File(data.tempPath)
    }

    // 临时文件大小
    val tempFileSize: Long
        get() {
            return FileUtils.getFileLength(tempFile)
        }

    // 分块起始位置
    val startPos: Long
        get() {
            return data.startPos
        }

    // 当前chunk是否已下载完成, 如果临时文件大小 = chunkSize则认为完成
    val isComplete: Boolean
        get() {
            return tempFileSize == chunkSize
        }

    private suspend fun realDownload() {
        return withContext(Dispatchers.IO) {
            var outputStream: FileOutputStream? = null
            try {
                // Requests only the missing tail. With startPos 1000 and 300 bytes already on
                // disk, the request runs from 1300 to endPos.
                downloader.openStream(url, downloadedBytes.get(), data.endPos).use { inputStream ->
                    outputStream = FileOutputStream(tempFile, true)
                    val buffer = ByteArray(1024 * 1024)
                    var bytesRead: Int
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        // This check comes after a read and before the write, so a buffer read
                        // just before a stop is discarded rather than written.
                        if (!isDownloading.get() || !isActive) {
                            Logger3.w("DownloadChunk", "realDownload: stopped, ${isDownloading.get()}, ${isActive}")
                            break
                        }
                        outputStream!!.write(buffer, 0, bytesRead)
                        downloadedBytes.addAndGet(bytesRead.toLong())
                        // Passes the bytes just read, then the total bytes in the chunk so far
                        // (for example 1300 - 1000 = 300 plus the new bytes), then chunkSize.
                        onDownloading(bytesRead.toLong(), (downloadedBytes.get() - data.startPos), chunkSize)
                    }
                }
            } catch (e: Exception) {
                Logger3.d("DownloadChunk", "realDownload: ", e)
                throw e
            } finally {
                outputStream?.close()
                outputStream = null
            }
        }
    }

    private fun startDownload() = ioScope.launch {
        try {
            Logger3.d("DownloadChunk", "download: ${this@DownloadChunk}")
            // Waits for stop() cleanup so the resume offset is not taken from a temp file that is
            // about to be deleted.
            pendingStop?.join()
            downloadedBytes.set(data.startPos + tempFileSize)
            if (!FileUtils.ensureFileExist(data.tempPath)) {
                throw DownloadException("创建分块下载临时文件失败")
            }
            realDownload()
            // A stop reports neither completion nor error; a stream that ends early reports an error.
            if (isComplete) {
                // 当前chunk下载完成
                Logger3.d("DownloadChunk", "download: complete $data")
                onComplete()
            } else {
                Logger3.w("DownloadChunk", "download: now complete? $tempFileSize ==  ? $chunkSize")
                // getAndSet reports at most one error, and reports none if stop() already cleared
                // the flag.
                if (isActive && isDownloading.getAndSet(false)) {
                    onError(DownloadException("分块下载未完成: $tempFileSize / $chunkSize"))
                }
            }
        } catch (e: CancellationException) {
            Logger3.w("DownloadChunk", "download: cancelled.${this@DownloadChunk}")
        } catch (e: Exception) {
            isDownloading.set(false)
            Logger3.e("DownloadChunk", "下载发生异常,错误信息：${e.message}")
            onError(e)
        }
    }

    fun start() {
        // compareAndSet ignores a second start while one is running.
        if (isDownloading.compareAndSet(false, true)) {
            if (isComplete) {
                // 已经下载完成了, 不需要再下载
                isDownloading.set(false)
                // Here onComplete runs on the caller's thread and no job is launched.
                onComplete()
                return
            }
            job = startDownload()
        }
    }

    fun stop(deleteTempFile: Boolean) {
        val cancelled = job
        job?.cancel()
        isDownloading.set(false)
        // stop() returns before the file is deleted; a cancel of ioScope right after does not skip it.
        pendingStop = ioScope.launch(NonCancellable) {
            // Waits for the cancelled download to finish writing before the temp file is touched.
            cancelled?.join()
            if (deleteTempFile) {
                FileUtils.deleteFile(data.tempPath)
            }
        }
    }

    override fun toString(): String {
        return "DownloadChunk(url='$url', data=$data, chunkSize=$chunkSize, isDownloading=$isDownloading)"
    }


}
