/*
 * Builds the SQLite schema behind DownloadDatabase and serves its two DAOs. createOpenHelper gives
 * Room a helper whose callback creates download_data, with one row per download keyed by its text
 * id, and download_chunk_data, which holds chunk ranges and temp paths under an autoincrement id.
 * On a version change both tables are dropped and rebuilt, so stored downloads do not survive an
 * upgrade. The invalidation tracker watches the same two table names, and clearAllTables empties
 * them on the writable database.
 */
package com.misadex.download.data.db

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import download.dao.DownloadChunkDao
import download.dao.DownloadDao

/**
 * The implementation that Room.databaseBuilder looks up by name (what room-compiler would generate):
 * it creates the two tables and hands out the DAOs.
 */
class DownloadDatabase_Impl : DownloadDatabase() {
    /**
     * Each DAO is built once, on first use, and receives the database itself; both accessors below
     * return that same instance every time.
     */
    private val downloadDao by lazy { DownloadDao(this) }
    private val chunkDao by lazy { DownloadChunkDao(this) }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Schema version 1: a database stored with a lower version goes through onUpgrade instead
        // of onCreate.
        val callback = object : SupportSQLiteOpenHelper.Callback(1) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `download_data` (`id` TEXT NOT NULL, `url` TEXT NOT NULL, " +
                        "`save_path` TEXT NOT NULL, `md5` TEXT NOT NULL, `status` INTEGER NOT NULL, " +
                        "`chunk_count` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `only_wifi` INTEGER NOT NULL, " +
                        "`progress_callback_interval` REAL NOT NULL, `speed_calculation_interval` INTEGER NOT NULL, " +
                        "PRIMARY KEY(`id`))"
                )
                db.execSQL(
                    "CREATE TABLE IF NOT EXISTS `download_chunk_data` (`download_id` TEXT NOT NULL, " +
                        "`start_pos` INTEGER NOT NULL, `end_pos` INTEGER NOT NULL, `temp_path` TEXT NOT NULL, " +
                        "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)"
                )
            }

            // Destructive migration, as the builder asks (fallbackToDestructiveMigration).
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                db.execSQL("DROP TABLE IF EXISTS `download_data`")
                db.execSQL("DROP TABLE IF EXISTS `download_chunk_data`")
                // Rebuilding after the drops leaves two empty tables with the version 1 schema.
                onCreate(db)
            }
        }
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        return InvalidationTracker(this, "download_data", "download_chunk_data")
    }

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        // Rows are deleted but the tables are kept, so the schema and its version stay as they
        // are.
        db.execSQL("DELETE FROM `download_data`")
        db.execSQL("DELETE FROM `download_chunk_data`")
    }

    override fun downloadDao(): DownloadDao = downloadDao

    override fun chunkDao(): DownloadChunkDao = chunkDao
}
