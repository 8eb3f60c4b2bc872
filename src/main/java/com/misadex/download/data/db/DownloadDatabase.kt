/*
 * Room database over the download_data and download_chunk_data tables, opened once per process.
 * getDatabase reads the volatile instance. Only while it is null does it lock on the class, check
 * again and call buildDatabase, which stores the result in that field.
 */
package com.misadex.download.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.misadex.download.data.entity.DownloadChunkData
import com.misadex.download.data.entity.DownloadData
import download.dao.DownloadChunkDao
import download.dao.DownloadDao

@Database(
    entities = [DownloadData::class, DownloadChunkData::class],
    version = 1,
    exportSchema = false
)
abstract class DownloadDatabase : RoomDatabase() {

    /**
     * 获取下载数据表的DAO接口。
     *
     * 该接口定义了访问下载数据表的方法，通过Room数据库操作下载信息。
     *
     * @return DownloadDao 实例，用于数据库操作。
     */
    abstract fun downloadDao(): DownloadDao

    /**
     * 获取下载分块数据表的DAO接口。
     *
     * 该接口定义了访问下载块数据表的方法，通过Room数据库操作下载块信息。
     *
     * @return DownloadChunkDao 实例，用于数据库操作。
     */
    abstract fun chunkDao(): DownloadChunkDao

    companion object {

        /**
         * Volatile so a reference assigned inside the lock is seen by threads that read it in the
         * unlocked first check.
         */
        @Volatile
        private var instance: DownloadDatabase? = null

        /**
         * 构建数据库并保存为单例实例。
         *
         * @param context 应用程序上下文。
         */
        private fun buildDatabase(context: Context) {
            // With no migration for a version change, Room drops and recreates both tables, losing
            // saved downloads and chunks.
            instance =
                Room.databaseBuilder(context, DownloadDatabase::class.java, "downloadData.db")
                    .fallbackToDestructiveMigration() // 处理数据库版本迁移失败的情况
                    .build()
        }

        /**
         * 获取数据库实例
         *
         * 该方法负责获取应用程序的数据库实例。如果数据库实例尚未创建，它会创建一个新的实例。
         * 使用双重检查锁定机制以确保线程安全性。
         *
         * @param context 应用程序上下文，用于创建数据库实例。
         * @return 返回数据库实例
         */
        fun getDatabase(context: Context): DownloadDatabase {
            if (instance == null) {
                synchronized(DownloadDatabase::class.java) {
                    // Checked again because another thread may have built the database while this
                    // one waited for the lock.
                    if (instance == null) {
                        buildDatabase(context)
                    }
                }
            }

            return instance!!
        }
    }
}
