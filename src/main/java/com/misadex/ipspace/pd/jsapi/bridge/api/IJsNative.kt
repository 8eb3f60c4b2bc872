package com.misadex.ipspace.pd.jsapi.bridge.api

import com.eclipsesource.v8.V8Object
import kotlin.jvm.internal.CallableReference
import kotlin.reflect.KFunction

interface IJsNative {
    fun registerMethods(v8Object: V8Object)

    // Exposes the given method of this native object to JS under the method's own name.
    fun V8Object.jsMethod(method: KFunction<*>, vararg params: Class<*>?): V8Object {
        val methodName = (method as CallableReference).name
        return this.registerJavaMethod(this@IJsNative, methodName, methodName, params)
    }
}
