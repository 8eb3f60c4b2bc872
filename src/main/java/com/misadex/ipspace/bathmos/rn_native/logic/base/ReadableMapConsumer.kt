package com.misadex.ipspace.bathmos.rn_native.logic.base

import com.facebook.react.bridge.ReadableMap

/**
 * An entry registered in GlobalEntryRegistry that takes the props JS sends once its app rendered.
 */
interface ReadableMapConsumer {
    fun accept(props: ReadableMap?)
}
