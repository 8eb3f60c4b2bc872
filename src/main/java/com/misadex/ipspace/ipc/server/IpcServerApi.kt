/*
 * Drives ProcessDataService through Android intents and queries the running instance it is handed.
 * start and both notifyProcessEvent overloads build an explicit Intent for ProcessDataService and
 * call startService. The notify overloads put the event id under EVENT_ID and, when given, the
 * Bundle under EVENT_DATA. Any exception from these calls is only logged. The live service object
 * arrives through setService, and disposeObservable and hasRegisterEventId act on it only while it
 * is set.
 */
package com.misadex.ipspace.ipc.server

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle

import app.ipc.IpcServer

import logging.Logger

private const val TAG = "IpcServerApi"

class IpcServerApi(val context: Context) : IpcServer {

    /**
     * Holds only a ProcessDataService; setService assigns it and clears it when passed null.
     */
    private var service: IpcDataService? = null

    fun disposeObservable(requestId: String) {
        service?.disposeAndClearDisposable(requestId)
    }

    override fun getIpcServiceClassName(): String {
        return ProcessDataService::class.java.canonicalName!!
    }

    /**
     * Answers false while no service is attached.
     */
    override fun hasRegisterEventId(eventId: Int): Boolean = service?.hasRegisterEventId(eventId) ?: false

    override fun notifyProcessEvent(eventId: String, data: Bundle) {
        try {
            val intent = Intent(context, ProcessDataService::class.java)
            intent.putExtra("EVENT_ID", eventId)
            intent.putExtra("EVENT_DATA", data)
            context.startService(intent)
        } catch (e: Exception) {
            Logger.i("IpcServerApi", "notifyProcessEvent:$e.message")
        }
    }

    /**
     * A non-null Service of any other type leaves the current reference untouched.
     */
    override fun setService(service: Service?) {
        if (service is ProcessDataService) {
            this.service = service
        }
        if (service == null) {
            this.service = null
        }
    }

    override fun start() {
        // send intent to ProcessDataService
        try {
            val intent = Intent(context, ProcessDataService::class.java)
            context.startService(intent)
        } catch (e: Exception) {
            Logger.i("IpcServerApi", "start:$e.message")
        }
    }


    fun notifyProcessEvent(eventId: String) {
        try {
            val intent = Intent(context, ProcessDataService::class.java)
            intent.putExtra("EVENT_ID", eventId)
            context.startService(intent)
        } catch (e: Exception) {
            Logger.i("IpcServerApi", "notifyProcessEvent:$e.message")
        }
    }


}
