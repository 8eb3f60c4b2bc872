/*
 * Exposes one synchronous call to React Native JavaScript under the name NativeDisplayUtils. It
 * returns the status bar height in dp, which DisplayUtil computes from the application context.
 */
package com.misadex.ipspace.bathmos.rn_native.logic.nativemodule

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import app.util.DisplayUtil

class DisplayUtilsModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Marked blocking synchronous, so JavaScript gets the Int back directly instead of through a
     * promise.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    fun getStatusBarHeightInDp(): Int {
        return DisplayUtil.getStatusBarHeightDp(reactApplicationContext)
    }

    companion object {
        const val REACT_CLASS = "NativeDisplayUtils"
    }
}
