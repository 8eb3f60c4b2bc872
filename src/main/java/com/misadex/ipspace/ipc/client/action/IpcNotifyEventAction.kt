package com.misadex.ipspace.ipc.client.action

import android.os.Bundle

/**
 * 一个通知事件的请求。
 *
 */
class IpcNotifyEventAction(
    val eventId: String,
    val data : Bundle
) : IpcAction{

}
