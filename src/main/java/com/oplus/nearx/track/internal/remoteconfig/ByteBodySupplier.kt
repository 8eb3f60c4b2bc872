/*
 * Wraps an HttpResponse as a function that returns the body bytes when invoked.
 */
package com.oplus.nearx.track.internal.remoteconfig

import c6.HttpResponse

class ByteBodySupplier(private val response: HttpResponse) : () -> ByteArray {

    override fun invoke(): ByteArray {
        return response.body()
    }
}
