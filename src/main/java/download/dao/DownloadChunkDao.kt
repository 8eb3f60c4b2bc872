/*
 * Reads and writes rows of download_chunk_data, each a range from start_pos to end_pos of one
 * download (download_id) with its temporary file path. Every call goes through the Room database's
 * writable SupportSQLiteDatabase, which the db getter fetches from the open helper on each access.
 * Inserting writes the row id back into each chunk, so the caller's objects and later queries
 * agree on ids.
 */
package download.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import androidx.room.RoomDatabase
import com.misadex.download.data.entity.DownloadChunkData

/**
 * Access to the table download_chunk_data, written on the SupportSQLite API of the Room database.
 */
class DownloadChunkDao(private val database: RoomDatabase) {

    private val db get() = database.openHelper.writableDatabase

    /** Inserts the chunks; each gets its generated id. */
    fun insertChunks(vararg chunks: DownloadChunkData) {
        for (chunk in chunks) {
            val values = ContentValues().apply {
                // An id of 0 is left out, so the database assigns one; a non-zero id is written
                // and, with CONFLICT_REPLACE, overwrites the row that has it.
                if (chunk.id != 0) put("id", chunk.id)
                put("download_id", chunk.downloadId)
                put("start_pos", chunk.startPos)
                put("end_pos", chunk.endPos)
                put("temp_path", chunk.tempPath)
            }
            // insert returns the row id as a Long (-1 if the row was not written), which is
            // narrowed to Int and stored in the chunk.
            chunk.id = db.insert("download_chunk_data", SQLiteDatabase.CONFLICT_REPLACE, values).toInt()
        }
    }

    /** @return the number of rows deleted */
    fun deleteChunks(downloadId: String): Int {
        return db.delete("download_chunk_data", "download_id = ?", arrayOf<Any?>(downloadId))
    }

    fun queryChunks(downloadId: String): List<DownloadChunkData> {
        // Chunks come back sorted by start_pos, in the order of their ranges; use closes the
        // cursor even when reading throws.
        return db.query("SELECT * FROM download_chunk_data WHERE download_id = ? ORDER BY start_pos", arrayOf<Any?>(downloadId)).use { c ->
            val list = ArrayList<DownloadChunkData>(c.count)
            while (c.moveToNext()) {
                list.add(
                    DownloadChunkData(
                        downloadId = c.getString(c.getColumnIndexOrThrow("download_id")),
                        startPos = c.getLong(c.getColumnIndexOrThrow("start_pos")),
                        endPos = c.getLong(c.getColumnIndexOrThrow("end_pos")),
                        tempPath = c.getString(c.getColumnIndexOrThrow("temp_path"))
                    ).apply { id = c.getInt(c.getColumnIndexOrThrow("id")) }
                )
            }
            list
        }
    }
}
