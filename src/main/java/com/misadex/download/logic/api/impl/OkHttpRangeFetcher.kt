/*
 * Fetches byte ranges and file sizes over HTTP with OkHttp for the download source interface.
 * openStream sends a Range request and returns the body as a stream. It rejects failed replies
 * and, when the range does not start at zero, any reply other than 206. getFileSize sends a HEAD
 * request and reads Content-Length. Both methods report problems by throwing
 * DownloadRequestException.
 */
package com.misadex.download.logic.api.impl

import app.download.repo.DownloadSource
import com.misadex.download.logic.exception.DownloadRequestException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

class OkHttpRangeFetcher(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()
) : DownloadSource {
    override fun openStream(url: String, start: Long, end: Long): InputStream {
        // Start must be non-negative and end not below start, so a single-byte range is allowed.
        if (start < 0 || end < start) {
            throw DownloadRequestException("invalid range start = $start end = $end")
        }
        val request = okhttp3.Request.Builder()
            .url(url)
            .addHeader("Range", "bytes=$start-$end")
            .build()
        val response = client.newCall(request).execute()
        if (!response.isSuccessful) {
            response.close()
            throw DownloadRequestException("obtainStreamByRange url = $url responseCode = ${response.code()}")
        }
        // A 200 reply with the full body is accepted for start 0, because the data begins at byte
        // 0 either way. For start 100, a 200 reply would deliver bytes from the file's beginning,
        // so it is refused.
        if (start > 0 && response.code() != HttpURLConnection.HTTP_PARTIAL) {
            response.close()
            throw DownloadRequestException("obtainStreamByRange url = $url range not honoured responseCode = ${response.code()}")
        }
        // The response is left open here, so the caller owns the returned stream and must close
        // it.
        return response.body()?.byteStream() ?: throw DownloadRequestException("obtainStreamByRange url = $url response body is null")
    }

    override fun getFileSize(url: String): Long {
        val request = okhttp3.Request.Builder()
            .url(url)
            .head()
            .build()
        return client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw DownloadRequestException("obtainTotalSize url = $url responseCode = ${response.code()}")
            }
            // A missing, non-numeric or zero Content-Length all end in the same exception.
            response.header("Content-Length")?.toLongOrNull()?.takeIf { it > 0 }
                ?: throw DownloadRequestException("obtainTotalSize url = $url Content-Length is null")
        }
    }
}
