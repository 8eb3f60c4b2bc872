/*
 * Stores download records in download_data, one row per id: values() maps a DownloadData to
 * columns and read() maps a row back. Reads use raw SQL and writes use the insert, update and
 * delete helpers of the Room database's writable SupportSQLiteDatabase, always keyed by id.
 * Inserting overwrites a record with the same id, while updating only changes an existing row and
 * returns 0 when none matches.
 */
package download.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import com.misadex.download.data.entity.DownloadData

/**
 * Access to the table download_data, written on the SupportSQLite API of the Room database.
 */
class DownloadDao(private val database: RoomDatabase) {

    private val db get() = database.openHelper.writableDatabase

    fun getAllDownloads(): List<DownloadData> {
        // The query has no ORDER BY, so records come back in no set order.
        return db.query("SELECT * FROM download_data").use { cursor ->
            val list = ArrayList<DownloadData>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(read(cursor))
            }
            list
        }
    }

    fun getDownloadById(id: String): DownloadData? {
        // Only the first matching row is read; with no match the result is null.
        return db.query("SELECT * FROM download_data WHERE id = ?", arrayOf<Any?>(id)).use { cursor ->
            if (cursor.moveToFirst()) read(cursor) else null
        }
    }

    /** Inserts the record, replacing one with the same id. */
    fun insertDownload(data: DownloadData): Long {
        return db.insert("download_data", SQLiteDatabase.CONFLICT_REPLACE, values(data))
    }

    /** @return the number of rows deleted */
    fun deleteDownload(id: String): Int {
        return db.delete("download_data", "id = ?", arrayOf<Any?>(id))
    }

    /** @return the number of rows updated */
    fun updateDownload(data: DownloadData): Int {
        return db.update("download_data", SQLiteDatabase.CONFLICT_REPLACE, values(data), "id = ?", arrayOf<Any?>(data.id))
    }

    private fun values(data: DownloadData) = ContentValues().apply {
        put("id", data.id)
        put("url", data.url)
        put("save_path", data.savePath)
        put("md5", data.md5)
        put("status", data.status)
        put("chunk_count", data.chunkCount)
        put("retry_count", data.retryCount)
        // The flag is stored as 1 or 0; read() turns any non-zero value back into true.
        put("only_wifi", if (data.onlyWifi) 1 else 0)
        put("progress_callback_interval", data.progressCallbackInterval)
        put("speed_calculation_interval", data.speedCalculationInterval)
    }

    /**
     * Columns are found by name, so their order in the table does not matter; a missing column
     * makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    private fun read(c: Cursor) = DownloadData(
        id = c.getString(c.getColumnIndexOrThrow("id")),
        url = c.getString(c.getColumnIndexOrThrow("url")),
        savePath = c.getString(c.getColumnIndexOrThrow("save_path")),
        md5 = c.getString(c.getColumnIndexOrThrow("md5")),
        status = c.getInt(c.getColumnIndexOrThrow("status")),
        chunkCount = c.getInt(c.getColumnIndexOrThrow("chunk_count")),
        retryCount = c.getInt(c.getColumnIndexOrThrow("retry_count")),
        onlyWifi = c.getInt(c.getColumnIndexOrThrow("only_wifi")) != 0,
        progressCallbackInterval = c.getDouble(c.getColumnIndexOrThrow("progress_callback_interval")),
        speedCalculationInterval = c.getLong(c.getColumnIndexOrThrow("speed_calculation_interval"))
    )
}
