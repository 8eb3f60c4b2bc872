/*
 * Wraps an HttpResponse as a function returning its content length.
 */
package com.oplus.nearx.track.internal.remoteconfig

import c6.HttpResponse

class LongValueSupplier(private val response: HttpResponse) : () -> Long {
    override fun invoke() = response.contentLength()
}
