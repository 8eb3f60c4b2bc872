package com.wx.desktop.bathmos.ui.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.wx.desktop.api.bathmos.model.ResUpdateDetail
import container.AppContainer
import logging.Logger3

/**
 * Silent download of role resources: with an "updateList" extra it queues those resources through
 * SilentDownloadManager; without one it resumes the downloads already queued.
 */
class DownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = AppContainer.get().commonResManager()
        @Suppress("DEPRECATION")
        val list: ArrayList<ResUpdateDetail>? = intent?.getParcelableArrayListExtra("updateList")
        Logger3.i(TAG, "onStartCommand updateList size=${list?.size}")
        if (list.isNullOrEmpty()) {
            manager.continueDownload()
        } else {
            manager.handleResList(list)
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Logger3.i(TAG, "onDestroy")
        AppContainer.get().commonResManager().pauseAllDownload()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "DownloadService"
    }
}
