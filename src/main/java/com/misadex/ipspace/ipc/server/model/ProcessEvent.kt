package com.misadex.ipspace.ipc.server.model

import android.os.Bundle

/**
 * 进程事件
 */
data class ProcessEvent(
    val eventId: String,
    val data: Bundle
)
