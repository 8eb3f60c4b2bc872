/*
 * Implements ICloudHttpClient by turning an IRequest into a CloudConfigClient call for this app
 * id. The call runs synchronously, and the result is wrapped in an IResponse. The body and content
 * length are supplied through ByteBodySupplier and LongValueSupplier.
 */
package com.oplus.nearx.track.internal.remoteconfig

import b6.CloudConfigClient
import c6.HttpRequest
import com.heytap.nearx.net.ICloudHttpClient
import com.heytap.nearx.net.IRequest
import com.heytap.nearx.net.IResponse
import com.oplus.nearx.track.internal.utils.LoggerConfig

class CloudHttpClient(private val appId: Long) : ICloudHttpClient {
    override fun sendRequest(request: IRequest): IResponse {
        val response = CloudConfigClient.newCall(
            appId,
            HttpRequest.RequestBuilder2()
                .method("GET")
                .apply {
                    // Config values are stored as strings via toString().
                    request.configs.forEach { entry ->
                        addConfig(entry.key, entry.value.toString())

                    }
                    request.header.forEach { entry ->
                        addHeader(entry.key, entry.value)
                    }
                    addParams(request.params)
                }
                .build(request.url)
        ).execute()
        // Reads the body here for the debug log, before the returned supplier reads it again.
        LoggerConfig.getLogger().d(TAG, "body=[${response.body()}]")
        // The final argument is always a new, empty LinkedHashMap.
        return IResponse(
            response.code(),
            response.message(),
            response.headers(),
            ByteBodySupplier(response),
            LongValueSupplier(response),
            LinkedHashMap()
        )
    }

    companion object {
        private const val TAG = "CloudHttpClient"
    }

}
