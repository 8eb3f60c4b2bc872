/*
 * Declares storage for download records and their chunk records in the shape Kotlin suspend
 * functions take when called from Java: each method gets a Continuation that receives the typed
 * result, and returns Object, which may be the suspension marker instead of the value.
 */
package app.download.repo;

import com.misadex.download.data.entity.DownloadChunkData;
import com.misadex.download.data.entity.DownloadData;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public interface DownloadStore {

    Object getDownloadDataList(Continuation<? super List<DownloadData>> continuation);

    Object getDownloadData(String id, Continuation<? super DownloadData> continuation);

    /**
     * Takes the record and its chunk list in one call.
     */
    Object addData(DownloadData downloadData, List<DownloadChunkData> chunks, Continuation<? super Unit> continuation);

    Object deleteData(String id, Continuation<? super Boolean> continuation);

    Object updateDownloadData(DownloadData downloadData, Continuation<? super Boolean> continuation);

    Object getChunkDataList(String id, Continuation<? super List<DownloadChunkData>> continuation);
}
