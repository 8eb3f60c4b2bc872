/*
 * Runs a V8 JavaScript runtime on its own foreground-priority looper thread and sends all work to
 * it. When the looper is ready, onLooperPrepared creates the runtime, registers the console and
 * error plugins and the caller's native methods, then builds the handler and runs any load
 * callback saved by setOrStartLoadSource. Calls made through asyncExecuteJsFunction wait in a
 * queue until a successful call to the JS function "start" sets appStarted and drains that queue
 * on the V8 thread. shutdown drops queued messages, releases the runtime on its own thread and
 * then quits the looper.
 */
package com.misadex.ipspace.pd.jsapi

import android.os.HandlerThread
import android.os.Looper
import android.os.Process

import androidx.annotation.AnyThread

import app.util.IoUtil

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Function
import com.eclipsesource.v8.V8Value

import java.util.concurrent.ConcurrentLinkedQueue

import logging.Logger

/**
 * Log tag for the pendant V8 proxy; keep it stable for log filters.
 */
private const val TAG = "PendantV8Proxy"

class PendantV8Proxy(val nativeMethodRegister: (V8) -> Unit) : HandlerThread("PendantV8Proxy", Process.THREAD_PRIORITY_FOREGROUND) {
    /**
     * Set only on the looper thread in onLooperPrepared, and null until the thread has started and
     * prepared its looper.
     */
    var v8: V8? = null
        private set

    /**
     * Load callback saved when setOrStartLoadSource runs before the runtime exists;
     * onLooperPrepared reads and clears it under the instance lock, so it runs at most once.
     */
    private var initFunction: (() -> Unit)? = null

    @Volatile
    private var v8Initialized = false

    @Volatile
    private var jsScriptLoaded = false

    /**
     * Set by shutdown; from then on execute only queues runnables and no longer posts them.
     */
    private var isShuttingDown = false

    /**
     * Becomes true only after a call to the JS function "start" returns without throwing; until
     * then execute keeps work in pendingFunctions.
     */
    @Volatile
    private var appStarted = false

    /**
     * Bound to this thread's looper in initHandler, so everything posted to it runs on the V8
     * thread.
     */
    private var handler: android.os.Handler? = null

    /**
     * 现阶段可能需要执行的Function被暂存到这个队列
     */
    private val pendingFunctions = ConcurrentLinkedQueue<Runnable>()

    private fun addToPendingFunctionQueue(runnable: Runnable) {
        pendingFunctions.add(runnable)
    }

    /**
     * Pushes one value into the JS argument array; a value of an unsupported type is logged and
     * skipped, so the JS function gets fewer arguments than were passed.
     */
    private fun castAndPushInParams(name: String, v8Array: V8Array, value: Any?) {
        when (value) {
            is String -> v8Array.push(value) // String
            is Int -> v8Array.push(value) // int
            is Long -> v8Array.push(value) // long
            is Boolean -> v8Array.push(value) // boolean
            is Float -> v8Array.push(value) // float
            is Double -> v8Array.push(value) // double
            null -> v8Array.pushNull()
            is V8Value -> v8Array.push(value)

            else -> Logger.printer.e(
                "PendantV8Proxy",
                "autoCastAndPush $name:  不支持的参数类型??? $value"
            )
        }
    }

    /**
     * V8只能在一个固定线程调用，所以对外使用时只能用这个方法，确保到那个线程去执行……。
     */
    private fun execute(runnable: Runnable) {
        // After start and before shutdown, work is posted straight to the V8 thread; otherwise it
        // waits in the queue for the drain posted after "start".
        if (appStarted && !isShuttingDown) {
            handler?.post(runnable)
        } else {
            addToPendingFunctionQueue(runnable)
            if (appStarted && !isShuttingDown) handler?.post { handlerPendingFunctions() }
        }
    }

    /**
     * Runs queued work in FIFO order on the calling thread until poll returns null, so runnables
     * added during the drain also run in this loop.
     */
    private fun handlerPendingFunctions() {
        while (true) {
            val it = pendingFunctions.poll() ?: break
            it.run()
        }
    }

    private fun initHandler() {
        // Must run on this thread after its looper is prepared, as onLooperPrepared does, because
        // myLooper() is null on a thread without a looper.
        handler = android.os.Handler(Looper.myLooper()!!)
    }

    private fun internalShutdown() {
        //先把未执行的消息全部清掉，不让他们进去执行
        handler?.removeCallbacksAndMessages(null)
        //把销毁逻辑当做消息，交给handler执行，再退出handler所在的线程
        handler?.post {
            try {
                // Release happens on the V8 thread to keep the runtime on a single thread; any
                // error it throws is logged by the catch below.
                v8!!.release(true)
            } catch (e: Throwable) {
                Logger.printer.e("PendantV8Proxy", "internalShutdown: ", e)
            } finally {
                //尽可能加个finally，保证handler所在的线程能退出
                quitSafely()
            }
        }
    }

    /**
     * 增加默认插件
     */
    private fun registerDefaultPlugin(v: V8) {
        ConsolePlugin.register(v)
        ErrorDispatcherPlugin.register(v)
    }

    /**
     * 执行V8的Javascript函数。
     *
     * @param functionName  方法名称/方法全路径
     * @param parameters    调用脚本的参数
     * @param logError  默认是true， 不希望打印异常日志的时候传false
     * @return  JS函数的返回值, 出错时返回null
     */
    fun executeJsFunction(
        functionName: String,
        vararg parameters: Any?,
        logError: Boolean = true
    ): Any? {
        // A released runtime can no longer be used, so the call returns null without touching it.
        if (v8?.isReleased == true) {
            return null
        }
        var jsFunction: V8Function? = null
        // The argument array is created before the try so the finally block can close it on every
        // path.
        var arr: V8Array? = V8Array(v8)
        var innerArray: V8Array? = null

        Logger.printer.d(
            "PendantV8Proxy",
            "executeJsFunction: \"$functionName\", params: ${parameters.joinToString()}"
        )

        try {
            val jsObject = v8!!.getObject(functionName)
            if (jsObject !is V8Function) {
                Logger.printer.e("PendantV8Proxy", "executeJsFunction: $functionName not function: $jsObject")
            }
            // If the object is not a function, this cast throws and the catch below returns null.
            jsFunction = jsObject as V8Function
            //动态传参进去
            for (parameter in parameters) {
                // An Array parameter becomes one nested JS array, one level deep; for example,
                // executeJsFunction("f", arrayOf(1, "a"), 2) calls f([1, "a"], 2).
                if (parameter is Array<*>) {
                    // innerArray holds only one nested array for the finally block, so the handle
                    // of the previous one is closed before a new one is made.
                    IoUtil.closeQuietly(innerArray)
                    innerArray = V8Array(v8)
                    for (o in parameter) {
                        castAndPushInParams(functionName, innerArray, o)
                    }
                    arr!!.push(innerArray)
                } else {
                    castAndPushInParams(functionName, arr!!, parameter)
                }
            }
            val call = jsFunction.call(v8, arr)
            // A successful "start" call switches execute to direct posting and flushes the calls
            // queued before it.
            if (functionName == "start") {
                Logger.printer.i("PendantV8Proxy", "executeJsFunction: appStarted call pending functions.")
                appStarted = true
                handler!!.post {
                    handlerPendingFunctions()
                }
            }
            return call
        } catch (e: Throwable) {
            if (logError) {
                Logger.printer.e(
                    "PendantV8Proxy",
                    "executeJsFunction ERROR: name:$functionName, args: " + parameters.contentToString(),
                    e
                )
            }
            return null
        } finally {
            //释放本次调用创建的V8对象
            IoUtil.closeQuietly(jsFunction)
            // Only the handles created for this call are closed here; the returned value is passed
            // to the caller as it is.
            IoUtil.closeQuietly(arr)
            IoUtil.closeQuietly(innerArray)
        }
    }

    /**
     * Runs executeJsFunction on the V8 thread through execute and discards its result.
     */
    fun asyncExecuteJsFunction(
        functionName: String,
        vararg parameters: Any?,
        logError: Boolean = true
    ) {
        if (v8?.isReleased == true) {
            // 如果已经释放了就不执行
            return
        }
        execute {
            executeJsFunction(functionName, *parameters, logError = logError)
        }
    }

    /**
     * V8 may only be used from its own thread, so this must run there, for example inside the
     * callback given to setOrStartLoadSource.
     */
    fun loadScriptCode(scriptCode: String) {
        jsScriptLoaded = false
        try {
            val timeStart = System.currentTimeMillis()
            v8?.executeVoidScript(scriptCode)
            jsScriptLoaded = true
            Logger.printer.i("PendantV8Proxy", "asyncLoadSource: OK time COST=${System.currentTimeMillis() - timeStart}")
        } catch (t: Throwable) {
            Logger.printer.e("PendantV8Proxy", "loadScriptCode: Error", t)
        }
    }

    /**
     * Runs on the new thread once its looper exists, which is the first point where V8 can be
     * created on the thread that will own it.
     */
    override fun onLooperPrepared() {
        super.onLooperPrepared()
        v8 = V8.createV8Runtime()
        registerDefaultPlugin(v8!!)
        nativeMethodRegister.invoke(v8!!)
        initHandler()
        // The flag is set and the callback taken under the same lock that setOrStartLoadSource
        // holds, so a callback is either taken here or posted there, and is never lost or run
        // twice.
        val pendingInit = synchronized(this) {
            v8Initialized = true
            initFunction.also { initFunction = null }
        }
        pendingInit?.let {
            Logger.printer.d("PendantV8Proxy", "onLooperPrepared execute initFunction")
            it.invoke()
        }
    }

    /**
     * V8已初始化时投递到V8线程执行，否则保存为初始化回调
     */
    @Synchronized
    fun setOrStartLoadSource(loadSourceFunction: () -> Unit) {
        // Before initialization the callback is only stored, and a later call replaces an earlier
        // one that has not yet run.
        if (v8Initialized) {
            Logger.printer.d("PendantV8Proxy", "startLoadSource: inited")
            handler?.post {
                loadSourceFunction.invoke()
            } ?: {
                Logger.printer.e("PendantV8Proxy", "startLoadSource: ", RuntimeException("handler not initialized yet."))
            }
        } else {
            Logger.printer.d("PendantV8Proxy", "startLoadSource: not inited, save as init callback function.")
            initFunction = loadSourceFunction
        }
    }

    @AnyThread
    fun shutdown() {
        Logger.printer.d("PendantV8Proxy", "shutdown: ")
        // With v8Initialized cleared, later setOrStartLoadSource calls store their callback
        // instead of posting it.
        v8Initialized = false
        isShuttingDown = true
        internalShutdown()
    }

    companion object {
        /**
         * Starting the thread triggers onLooperPrepared asynchronously, so v8 and handler may
         * still be null when create returns.
         */
        fun create(nativeMethodRegister: (V8) -> Unit) = PendantV8Proxy(nativeMethodRegister).apply {
            start()
        }
    }
}
