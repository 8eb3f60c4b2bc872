package com.sdk.effectfundation.gl.utils

/** Something that holds GL or native resources and releases them in dispose(). */
interface Disposable {
    fun dispose()
}
