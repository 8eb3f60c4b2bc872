/*
 * Starts ProcessDataService with startService intents and keeps a reference to the running service
 * once it reports itself through setService. init must set the lateinit context before start or
 * notifyProcessEvent. Calling them earlier throws UninitializedPropertyAccessException, which the
 * catch blocks log at info level. Events travel as an "EVENT_ID" string extra plus an optional
 * "EVENT_DATA" bundle.
 */
package com.misadex.ipspace.ipc.server

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.wx.desktop.api.ipc.IIpcServerProvider
import logging.Logger3

/**
 * Default Android logcat TAG for the server side.
 * Logcat prints this tag as written, so changing it changes log filters.
 */
private const val TAG = "IpcServiceProvider"

class IpcServiceProvider : IIpcServerProvider {
    private lateinit var context: Context
    /**
     * Used only to answer hasRegisterEventId, which returns false while this is null.
     */
    private var service: IpcDataService? = null

    override fun getIpcServiceClassName(): String {
        return ProcessDataService::class.java.canonicalName!!
    }

    override fun hasRegisterEventId(eventId: Int): Boolean {
        return service?.hasRegisterEventId(eventId) ?: false
    }

    override fun init(context: Context) {
        this.context = context
    }

    /**
     * Each event is a new startService intent to the same service rather than a direct call, so it
     * works even when service is null.
     */
    fun notifyProcessEvent(eventId: String) {
        try {
            val intent = Intent(context, ProcessDataService::class.java)
            intent.putExtra("EVENT_ID", eventId)
            // Any Exception from building or starting the intent is caught and logged, so callers
            // never see a failure.
            context.startService(intent)
        } catch (e: Exception) {
            Logger3.Companion.i("IpcServiceProvider", "notifyProcessEvent:$e.message")
        }
    }

    /**
     * Only a ProcessDataService instance or null changes the field. Any other Service type leaves
     * the previous reference in place.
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
        try {
            val intent = Intent(context, ProcessDataService::class.java)
            context.startService(intent)
        } catch (e: Exception) {
            Logger3.Companion.i("IpcServiceProvider", "start:$e.message")
        }
    }

    override fun notifyProcessEvent(eventId: String, data: Bundle) {
        try {
            val intent = Intent(context, ProcessDataService::class.java)
            intent.putExtra("EVENT_ID", eventId)
            intent.putExtra("EVENT_DATA", data)
            context.startService(intent)
        } catch (e: Exception) {
            Logger3.Companion.i("IpcServiceProvider", "notifyProcessEvent:$e.message")
        }
    }
}
