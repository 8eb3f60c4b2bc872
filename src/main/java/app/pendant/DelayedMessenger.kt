package app.pendant

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.misadex.ipspace.pd.jsapi.PendantV8Proxy
import logging.Logger3

/**
 * 用于辅助管理延迟任务调用。
 */
class DelayedMessenger(v8Proxy: PendantV8Proxy) {
    private val handler: Handler
    private class JsHandler(private val proxy: PendantV8Proxy, looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            /**
             * 在主线程回调，由 js 层控制具体执行的逻辑
             */
            // msg.what is the id given to sendMessage. The js side uses it to pick which of its
            // handlers runs, here on the main thread.
            proxy.asyncExecuteJsFunction("invokeHandlerCallback", msg.what)
        }

    }

    fun cancelAll() {
        // A null token removes every pending message of this handler.
        handler.removeCallbacksAndMessages(null)
    }

    init {
        handler = JsHandler(v8Proxy, Looper.getMainLooper())
    }

    fun sendMessage(id: Int, delay: Int) {
        Logger3.d("HandlerHelper", "sendMessage: id=$id  delay=$delay")
        /**
         * delay：单位：ms
         * id：一个 js 存在多个 hander，需要区分调用。
         */
        delay.toLong().takeIf { it > 0L }?.let { handler.sendEmptyMessageDelayed(id, it) } ?: kotlin.run { handler.sendEmptyMessage(id) }
    }


}
