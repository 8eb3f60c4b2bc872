/*
 * Room row for one byte range, from startPos to endPos, of the download named by downloadId, with
 * tempPath naming its temporary file. The id is left at 0 so Room assigns it on insert.
 */
package com.misadex.download.data.entity

import androidx.annotation.Keep
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Keep
@Entity(tableName = "download_chunk_data")
data class DownloadChunkData(

    @ColumnInfo(name = "download_id")
    val downloadId: String,

    //---- 下载范围 ----
    @ColumnInfo(name = "start_pos")
    val startPos: Long,

    @ColumnInfo(name = "end_pos")
    val endPos: Long,

    @ColumnInfo(name = "temp_path")
    val tempPath: String
) {
    //---- 主键 ----
    @ColumnInfo(name = "id")
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
