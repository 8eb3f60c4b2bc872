/*
 * Wraps android.util.Log with the EffectsEngine_ tag prefix: d, i, v and w write only in develop
 * mode, while e and dd always write. Develop mode is on when either of two boolean system
 * properties, read through reflection, is true. They are read when the object is first used, and
 * again on every change of the log_switch_type system setting once registerLogSwitchObserver has
 * run with the Application. It also turns pending GL errors into text and formats caller frames
 * from the current stack.
 */
package com.sdk.effectfundation.utils

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.database.ContentObserver
import android.opengl.GLES20
import android.opengl.GLU
import android.opengl.GLUtils
import android.os.Handler
import android.provider.Settings
import android.util.Log

/**
 * Debug Tool
 *
 */
object Debugger {

    private const val TAG = "EffectsEngine_Debugger"

    /**
     * Added in front of every caller tag; the overloads without a tag log under this prefix alone.
     */
    private const val TAG_HEAD = "EffectsEngine_"

    private val ASSERT_PANIC_LOG = "persist.sys.assert.panic"

    private val ASSERT_ENABLE_LOG = "persist.sys.assert.enable"

    // disable log if not develop mode
    private var sIsDevelopMode = false

    /**
     * Set after the first successful registration, so later calls return early instead of adding
     * another observer.
     */
    private var sObserverRegister = false

    init {
        initDebugState()
    }

    internal fun refreshLogSwitch() {
        initDebugState()
    }

    // Skips the frames of the stack trace machinery and of this class.
    private fun getCaller(elements: Array<StackTraceElement>, index: Int): String {
        // With index 0 this reads elements[4]; on a stack of five elements, index 1 is already
        // past the end and yields the bottom marker.
        val callerIndex = index + 4
        return if (callerIndex >= elements.size) "<bottom of call stack>" else elements[callerIndex].getClassName().toString() + "." + elements[callerIndex].getMethodName() + ":" + elements[callerIndex].getLineNumber()
    }

    fun checkGlError(): String? {
        val error: Int = GLES20.glGetError()
        // glGetError returns and clears one pending error flag per call, so a single call reports
        // at most one error; null means none was pending.
        return if (error != GLES20.GL_NO_ERROR) getGLErrorString(error) else null
    }

    private fun getGLErrorString(error: Int): String {
        return GLU.gluErrorString(error) ?: GLUtils.getEGLErrorString(error)
    }

    /**
     * Builds one line for each level from 0 to depth-1, each being prefix plus the frame from
     * getCaller; a null prefix is appended as the text null.
     */
    fun getCallers(depth: Int, prefix: String?): String {
        val thread = Thread.currentThread()
        val callStack: Array<StackTraceElement> = thread.getStackTrace()
        val sb = StringBuilder()
        for (i in 0 until depth) {
            sb.append(prefix)
            sb.append(getCaller(callStack, i))
            sb.append("\n")
        }
        return sb.toString()
    }

    fun printTrace(msg: String) {
        // The Throwable is created here, so the logged trace starts inside this method.
        e("$msg\n ${Log.getStackTraceString(Throwable())}")
    }

    fun d(tag: String, msg: String) {
        if (sIsDevelopMode) {
            Log.d(TAG_HEAD + tag, msg)
        }
    }

    fun dd(tag: String, msg: String) {
        Log.d(TAG_HEAD + tag, msg)
    }

    fun e(tag: String, msg: String) {
        Log.e(TAG_HEAD + tag, msg)
    }

    fun e(msg: String) {
        Log.e(TAG_HEAD, msg)
    }

    fun d(msg: String) {
        if (sIsDevelopMode) {
            Log.d(TAG_HEAD, msg)
        }
    }

    fun dd(msg: String) {
        Log.d(TAG_HEAD, msg)
    }

    fun i(tag: String, msg: String) {
        if (sIsDevelopMode) {
            Log.i(TAG_HEAD + tag, msg)
        }
    }

    fun i(msg: String) {
        if (sIsDevelopMode) {
            Log.i(TAG_HEAD, msg)
        }
    }

    fun v(tag: String, msg: String) {
        if (sIsDevelopMode) {
            Log.v(TAG_HEAD + tag, msg)
        }
    }

    fun v(msg: String) {
        if (sIsDevelopMode) Log.v(TAG_HEAD, msg)
    }

    fun w(tag: String, msg: String) {
        if (sIsDevelopMode) Log.w(TAG_HEAD + tag, msg)
    }

    fun w(msg: String) {
        if (sIsDevelopMode) {
            Log.w(TAG_HEAD, msg)
        }
    }

    @SuppressLint("PrivateApi")
    private fun isAssertPanicLog(logName: String): Boolean {
        // Any reflection failure is logged and the property counts as false, which leaves develop
        // mode off.
        var ret = false
        try {
            val systemProperties = Class.forName("android.os.SystemProperties")
            val getBoolean = systemProperties.getDeclaredMethod("getBoolean", String::class.java, Boolean::class.javaPrimitiveType)
            val isPanic = getBoolean.invoke(null, logName, false)
            if (isPanic != null) {
                ret = isPanic as Boolean
            }
        } catch (e: Exception) {
            Log.e(TAG, "isAssertPanicLog():$e")
        }
        return ret
    }

    fun initDebugState() {
        val isDebug = isAssertPanicLog(ASSERT_PANIC_LOG)
        val isDevelop = isAssertPanicLog(ASSERT_ENABLE_LOG)
        Log.i(TAG_HEAD, isDebug.toString() + " " + isDevelop)
        sIsDevelopMode = isDebug || isDevelop
    }

    fun isDevelopMode() = sIsDevelopMode

    /**
     * 注册设置中的log开关，动态改变logcat是否输出
     * @param context context
     */
    fun registerLogSwitchObserver(context: Context) {
        if (sObserverRegister){
            w(TAG, "registerLogSwitchObserver() Already registered")
            return
        }
        if (context !is Application) {
            e(TAG, "registerLogSwitchObserver() Context Must Be APPLICATION")
            return
        }
        // Handler() binds to the calling thread's Looper, so the call needs a thread that has one,
        // and onChange runs on that thread.
        val logSwitchObserver = object: ContentObserver(Handler()) {
            override fun onChange(selfChange: Boolean) {
                refreshLogSwitch()
            }
        }
        context.contentResolver.registerContentObserver(Settings.System.getUriFor("log_switch_type"), true, logSwitchObserver)
        sObserverRegister = true
    }
}
