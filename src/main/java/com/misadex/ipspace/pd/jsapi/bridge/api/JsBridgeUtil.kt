/*
 * Builds a V8 object, lets the native fill it with methods through registerMethods, adds it to the
 * runtime's globals as accessName, then closes the local handle.
 */
package com.misadex.ipspace.pd.jsapi.bridge.api

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Object

fun registerJsNative(v8: V8, native: IJsNative, accessName: String) {
    V8Object(v8).use {
        native.registerMethods(it)
        v8.add(accessName, it)
    }
}
