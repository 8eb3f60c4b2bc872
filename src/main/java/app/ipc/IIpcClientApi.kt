package app.ipc

import android.os.Bundle
import com.misadex.ipspace.ipc.IpcEventListener
import com.wx.desktop.core.util.ContextUtil
import io.reactivex.Observable
import io.reactivex.Single
import common.ModuleApi

interface IIpcClientApi : ModuleApi {

    interface ConnectionListener {
        /**
         * 连接成功
         */
        fun onConnected();
    }

    /**
     * 发起连接
     */
    fun connect(processName: String, connectionListener: ConnectionListener?)

    /**
     * 请求
     */
    fun requestObservable(type: Int, code: Int, param: String?): Observable<String>

    /**
     * 注册事件监听
     */
    fun registerEventListener(event: String, listener: IpcEventListener)

    /**
     * 请求
     */
    fun requestSingle(type: Int, code: Int, param: String?): Single<String>

    /**
     * 请求同步返回
     */
    fun requestSync(type: Int, code: Int, param: String? = null): String?

    /**
     * 请求
     */
    fun requestAsync(type:Int,code: Int, param: String?)

    /**
     * Removes one listener. clearEventListeners removes every listener for the event.
     */
    fun unregisterEventListener(event:String,  listener: IpcEventListener?)
    /**
     * 清除指定event所有注册过的listener
     */
    fun clearEventListeners(event: String?)

    /**
     * 清楚IPC连接状态变化监听
     */
    fun clearIpcStateChangeListener()

    fun notifyEvent(event: String, data: Bundle)

    /**
     * 断开连接
     */
    fun disconnect()

    companion object Holder {
        // The module is looked up again on every access. The cast throws if the registered module
        // is not an IIpcClientApi.
        val instance: IIpcClientApi
            get() = ContextUtil.getInitializer().getFinder().getProvider("/ipc_client/ipc_client_provider") as IIpcClientApi

    }
}
