/*
 * Stores download records and their chunk rows in a Room database, running each call on the IO
 * dispatcher. addData replaces a download and its chunks inside one transaction, and it holds a
 * mutex so that concurrent adds cannot interleave. The other methods are single DAO calls.
 * deleteData removes chunks only after their download record has been deleted.
 */
package com.misadex.download.logic.api.impl

import androidx.room.Transaction
import app.download.repo.DownloadStore
import com.misadex.download.data.db.DownloadDatabase
import com.misadex.download.data.entity.DownloadChunkData
import com.misadex.download.data.entity.DownloadData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class RoomDownloadRecordRepository(
    private val database: DownloadDatabase,
) : DownloadStore {
    /**
     * Only addData takes this lock, so deleteData and updateDownloadData can still run alongside
     * an add.
     */
    private val mutex = Mutex()

    override suspend fun getDownloadDataList(): List<DownloadData> {
        return withContext(Dispatchers.IO) {
            database.downloadDao().getAllDownloads()
        }
    }

    override suspend fun getDownloadData(downloadId: String): DownloadData? {
        return withContext(Dispatchers.IO) {
            database.downloadDao().getDownloadById(downloadId)
        }
    }

    @Transaction
    override suspend fun addData(
        data: DownloadData,
        chunkDataList: List<DownloadChunkData>
    ) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                database.runInTransaction(Runnable {
                    // Old chunks are cleared only when an earlier record with this id existed, so
                    // adding the id again replaces its chunk set instead of appending to it.
                    if (database.downloadDao().deleteDownload(data.id) > 0) {
                        database.chunkDao().deleteChunks(data.id)
                    }
                    database.downloadDao().insertDownload(data)
                    database.chunkDao().insertChunks(*(chunkDataList.toTypedArray()))
                })
            }
        }
    }

    override suspend fun deleteData(downloadId: String): Boolean {
        return withContext(Dispatchers.IO) {
            // Chunks are only removed when the download record itself was deleted
            if (database.downloadDao().deleteDownload(downloadId) > 0) {
                // Returns true only when the record and at least one chunk were removed. A record
                // that had no chunks yields false even though it was deleted.
                database.chunkDao().deleteChunks(downloadId) > 0
            } else {
                false
            }
        }
    }

    override suspend fun updateDownloadData(data: DownloadData): Boolean {
        return withContext(Dispatchers.IO) {
            // True when at least one stored row matched the key of data.
            database.downloadDao().updateDownload(data) > 0
        }
    }

    override suspend fun getChunkDataList(downloadId: String): List<DownloadChunkData> {
        return withContext(Dispatchers.IO) {
            database.chunkDao().queryChunks(downloadId)
        }
    }
}
