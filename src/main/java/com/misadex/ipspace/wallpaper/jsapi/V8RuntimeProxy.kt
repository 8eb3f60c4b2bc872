/*
 * Hosts a J2V8 runtime on a dedicated HandlerThread and sends all JS work through that thread's
 * Handler. create starts the thread, and onLooperPrepared then builds the runtime, registers
 * console and errorDispatcher plus the caller's native methods, creates the handler and runs any
 * load callback saved by setOrStartLoadSource. Work given to executeAfterStartOrEnqueue waits in a
 * queue until a JS global named "start" has been called through callFnSuppressErr; after that the
 * queue is drained on the thread. executeDirectly posts at once, and shutdown drops queued
 * messages, posts the runtime release and quits the looper.
 */
package com.misadex.ipspace.wallpaper.jsapi

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.annotation.AnyThread
import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Object
import com.eclipsesource.v8.V8Value
import logging.Logs.logger
import app.util.IoUtil
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * nativeMethodRegister is invoked once, on the looper thread, right after the built-in console and
 * errorDispatcher objects exist, so it may add more globals to the fresh runtime.
 */
class V8RuntimeProxy(@JvmField val nativeMethodRegister: (V8) -> Unit) :
    HandlerThread("WpV8RuntimeProxy") {
    /**
     * JS 执行线程的 Handler：保证所有 js 调用都在该线程内串行执行。
     */
    private var handler: Handler? = null
    /**
     * Null until onLooperPrepared runs on the new thread; only this class assigns it.
     */
    var v8: V8? = null
        private set
    private var errorDispatcher: ErrorDispatcher? = null
    /**
     * Set to true by shutdown; nothing in this class reads it.
     */
    var isShuttingDown: Boolean = false

    /**
     * Written under initFunLock on the looper thread; setOrStartLoadSource reads it under the same
     * lock to decide whether to post the loader or store it.
     */
    @Volatile
    private var v8Inited = false

    /**
     * Holds at most one loader: a second call before init replaces the first.
     */
    @Volatile
    private var initFunction: (() -> Unit)? = null

    private val initFunLock = Any()

    /**
     * Thread-safe queue so any thread can enqueue while the looper thread drains it.
     */
    private val pendingFunctions = ConcurrentLinkedQueue<Runnable>()

    /**
     * Flips to true only after a successful call of the JS function "start".
     */
    @Volatile
    internal var appStarted = false

    @Suppress("unused")
    @Volatile
    private var jsAppSourceLoaded = false

    private fun addToPendingFunctionQueue(runnable: Runnable) {
        pendingFunctions.add(runnable)
        // If "start" finished between the caller's check of appStarted and this add, the runnable
        // would otherwise sit in the queue forever, so a drain is posted.
        if (appStarted) {
            handler?.post(Runnable { this.onJsAppStarted() })
        }
    }

    private fun castAndPushInParams(
        jsFunctionName: String,
        param: V8Array,
        value: Any?
    ) {
        when (value) {
            is String -> {
                param.push(value)
            }

            is Int -> {
                param.push(value)
            }

            is Long -> {
                param.push(value)
            }

            is Boolean -> {
                param.push(value)
            }

            is Float -> {
                // V8Array has no float push, so a Float goes in as a Double, e.g. 1.5f arrives in
                // JS as 1.5.
                param.push(value.toDouble())
            }

            is Double -> {
                param.push(value)
            }

            null -> {
                param.pushNull()
            }

            is V8Value -> {
                param.push(value)
            }

            else -> {
                logger.e(
                    "WpV8RuntimeProxy",
                    "autoCastAndPush fn=" +
                            jsFunctionName +
                            ":  不支持的参数类型??? " +
                            value
                )
            }
        }
    }

    private fun initDefaultV8JavaInterface() {
        val console = Console()
        // Each V8Object handle is closed after being added to the global scope; the JS global
        // keeps the object alive.
        val v8Console = V8Object(v8)
        v8!!.add("console", v8Console)
        v8Console.registerJavaMethod(
            console,
            "log",
            "log",
            arrayOf<Class<*>>(String::class.java)
        )
        v8Console.registerJavaMethod(
            console,
            "info",
            "info",
            arrayOf<Class<*>>(String::class.java)
        )
        v8Console.registerJavaMethod(
            console,
            "warn",
            "warn",
            arrayOf<Class<*>>(String::class.java)
        )
        v8Console.registerJavaMethod(
            console,
            "error",
            "error",
            arrayOf<Class<*>>(String::class.java)
        )
        v8Console.close()

        errorDispatcher = ErrorDispatcher()
        val v8ErrorDispatcher = V8Object(v8)
        v8!!.add("errorDispatcher", v8ErrorDispatcher)
        v8ErrorDispatcher.registerJavaMethod(
            errorDispatcher,
            "dispatch",
            "dispatch",
            arrayOf<Class<*>>(
                Int::class.javaPrimitiveType!!,
                String::class.java
            )
        )
        v8ErrorDispatcher.close()
    }

    private fun initHandler() {
        // Called from onLooperPrepared, so myLooper is this thread's looper and every post runs on
        // the V8 thread.
        handler = Handler(Looper.myLooper()!!)
    }

    private fun internalShutdown() {
        logger.d("WpV8RuntimeProxy", "internalShutdown")

        if (handler != null) {
            // Drops pending calls first so no JS runs between this point and the release.
            handler!!.removeCallbacksAndMessages(null)
        }

        try {
            if (handler != null) {
                // Release is posted rather than done here because the runtime must be touched on
                // its own thread; quitSafely still delivers messages already due, so this one runs
                // before the looper stops.
                handler!!.post(Runnable { v8!!.release(true) })
            }
        } catch (e: Throwable) {
            logger.w("WpV8RuntimeProxy", "shutdown: " + e.message)
        }
        quitSafely()
    }

    private fun onJsAppStarted() {
        // run pending js functions.
        var function = pendingFunctions.poll()
        while (function != null) {
            function.run()
            function = pendingFunctions.poll()
        }
    }

    @AnyThread
    fun asyncCallFnSuppress(
        fnName: String,
        vararg args: Any?,
        logWhenErr: Boolean = true
    ) {
        // If the handler is not yet created, executeDirectly drops the call and nothing is queued.
        executeDirectly(Runnable { this.callFnSuppressErr(fnName, arrayOf(*args), logWhenErr) })
    }

    @AnyThread
    fun asyncCallFnSuppressErrOrEnqueue(
        fnName: String,
        vararg args: Any?,
        logWhenErr: Boolean = true
    ) {
        executeAfterStartOrEnqueue(Runnable {
            this.callFnSuppressErr(
                fnName,
                arrayOf(*args),
                logWhenErr
            )
        })
    }

    /**
     * 调用 JS 全局函数，出错时只记录日志并返回 null。
     */
    fun callFnSuppressErr(
        jsFunctionName: String,
        args: Array<Any?>,
        logWhenErr: Boolean = true
    ): Any? {
        var function: V8Function? = null
        var param: V8Array? = null
        var arr: V8Array? = null
        try {
            param = V8Array(v8)
            val value = v8!!.getObject(jsFunctionName)
            if (value !is V8Function) {
                logger.e(
                    "WpV8RuntimeProxy",
                    "callFnSuppressErr: " +
                            jsFunctionName +
                            " not function: " +
                            value
                )
            }
            function = value  as V8Function
            for (arg in args) {
                // A nested array becomes one JS array argument: args [1, arrayOf("x","y")] reach
                // JS as (1, ["x","y"]).
                if (arg is Array<*>) {
                    // Closes the previous nested array before a new one is made, so only the last
                    // stays open until finally.
                    IoUtil.closeQuietly(arr)
                    arr = V8Array(v8)

                    for (item in arg) {
                        castAndPushInParams(jsFunctionName, arr, item)
                    }
                    param.push(arr)
                } else {
                    castAndPushInParams(jsFunctionName, param, arg)
                }
            }

            // logWhenErr only turns logging on or off. Errors are never rethrown from this method.
            if (logWhenErr) {
                logger.d(
                    "WpV8RuntimeProxy",
                    "callFnSuppressErr: fn=" +
                            jsFunctionName +
                            ", param=" +
                            param
                )
            }

            val result = function!!.call(v8, param)
            // The first successful "start" call opens the gate: later executeAfterStartOrEnqueue
            // calls post directly, and those already queued are drained by the posted
            // onJsAppStarted.
            if (jsFunctionName == "start") {
                logger.i("WpV8RuntimeProxy", "callFnSuppressErr: appStarted call pending functions.")
                appStarted = true
                handler!!.post(Runnable { this.onJsAppStarted() })
            }

            return result
        } catch (th: Throwable) {
            if (logWhenErr) {
                logger.e(
                    "WpV8RuntimeProxy",
                    "callFnSuppressErr ERROR: " +
                            "thread=" + Thread.currentThread().hashCode() +
                            ", name:" + jsFunctionName +
                            ", args: " + args.contentToString(),
                    th
                )
            }
        } finally {
            // Closes the native handles whether the call succeeds or throws; the returned result
            // is not closed and belongs to the caller.
            IoUtil.closeQuietly(function)
            IoUtil.closeQuietly(param)
            IoUtil.closeQuietly(arr)
        }
        return null
    }

    @AnyThread
    fun executeAfterStartOrEnqueue(runnable: Runnable) {
        logger.v(
            "WpV8RuntimeProxy",
            "execute: isAlive=" +
                    isAlive +
                    ",appStarted=" +
                    appStarted
        )
        // Before "start", work is held back so JS code written for a started app never runs early.
        if (appStarted) {
            if (handler != null) {
                handler!!.post(runnable)
            } else {
                logger.e("WpV8RuntimeProxy", "execute: ", RuntimeException("handler not initialized yet."))
            }
        } else {
            // 等待 start() 执行完毕。
            logger.d("WpV8RuntimeProxy", "execute: not start add to pending queue.")
            addToPendingFunctionQueue(runnable)
        }
    }

    @AnyThread
    fun executeDirectly(runnable: Runnable) {
        logger.d(
            "WpV8RuntimeProxy",
            "executeDirectly: isAlive=" + isAlive + ", handler=" + (handler == null) + ", v8Inited=" + v8Inited
        )

        // With no handler yet, the runnable is dropped without a log.
        if (handler != null) {
            handler!!.post(runnable)
        }
    }

    override fun interrupt() {
        logger.w("WpV8RuntimeProxy", "interrupt: ")
        super.interrupt()
    }

    fun loadSource(sourceCode: String) {
        jsAppSourceLoaded = false
        try {
            // Runs on the calling thread; setOrStartLoadSource posts loaders to the looper thread
            // or runs them during onLooperPrepared.
            v8!!.executeVoidScript(sourceCode)
            jsAppSourceLoaded = true
            logger.i("WpV8RuntimeProxy", "asyncLoadSource: OK ")
        } catch (ex: Throwable) {
            logger.e("WpV8RuntimeProxy", "asyncLoadSource: ERROR", ex)
        }
    }

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        logger.d(
            "WpV8RuntimeProxy",
            "onLooperPrepared createV8Runtime thread=" + Thread.currentThread().id
        )
        v8 = V8.createV8Runtime() // 必须在当前线程创建。
        logger.d("WpV8RuntimeProxy", "onLooperPrepared: handler initDefaultV8JavaInterface")
        initDefaultV8JavaInterface()
        logger.d("WpV8RuntimeProxy", "onLooperPrepared: handler nativeMethodRegister")
        // Runs before initHandler, so the handler stays null until all globals are registered and
        // posts cannot reach a half-built runtime.
        nativeMethodRegister.invoke(v8!!)
        initHandler()
        // The saved loader runs here on the looper thread while holding the lock, so it cannot
        // race a concurrent setOrStartLoadSource.
        synchronized(initFunLock) {
            logger.d("WpV8RuntimeProxy", "onLooperPrepared: handler inited")
            v8Inited = true
            if (initFunction != null) {
                logger.d("WpV8RuntimeProxy", "onLooperPrepared execute onInitAction")
                initFunction!!.invoke()
                initFunction = null
            }
        }
    }

    override fun quit(): Boolean {
        logger.i("WpV8RuntimeProxy", "quit() called")
        return super.quit()
    }

    override fun quitSafely(): Boolean {
        logger.i("WpV8RuntimeProxy", "quitSafely() called")
        return super.quitSafely()
    }

    fun setOrStartLoadSource(loadSourceFunction: () -> Unit) {
        // The lock pairs with onLooperPrepared: the loader is either posted after init or stored
        // and run once init finishes, never both and never lost.
        synchronized(initFunLock) {
            if (v8Inited) {
                logger.d("WpV8RuntimeProxy", "startLoadSource: inited")
                if (handler != null) {
                    handler!!.post(Runnable { loadSourceFunction.invoke() })
                } else {
                    logger.e(
                        "WpV8RuntimeProxy",
                        "startLoadSource: ",
                        RuntimeException("handler not initialized yet.")
                    )
                }
            } else {
                logger.d(
                    "WpV8RuntimeProxy",
                    "startLoadSource: not inited, save as init callback function."
                )
                initFunction = loadSourceFunction
            }
        }
    }

    @AnyThread
    fun shutdown() {
        isShuttingDown = true
        logger.i("WpV8RuntimeProxy", "shutdown: ")
        internalShutdown()
    }

    companion object {
        @AnyThread
        fun create(nativeMethodRegister: (V8) -> Unit): V8RuntimeProxy {
            val proxy = V8RuntimeProxy(nativeMethodRegister)
            logger.d("WpV8RuntimeProxy", "create: start")
            // start returns before onLooperPrepared runs, so v8 and the handler may still be null
            // when the proxy is returned.
            proxy.start()
            return proxy
        }
    }
}
