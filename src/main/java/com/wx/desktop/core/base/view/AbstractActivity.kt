/*
 * Base activity: readies itself through ActivityHelper before the framework's onCreate, and while
 * resumed is registered as the AppContext's current activity, cleared on pause.
 */
package com.wx.desktop.core.base.view

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.ActivityHelper
import app.util.ToastUtil
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import app.AppContext

/**
  * 基础类封装
  */
abstract class AbstractActivity : AppCompatActivity() {
    //将app给暴露出来

    private val app : AppContext = ContextUtil.getApp()

    fun getApp2(): AppContext? {
        return app
    }
    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        ActivityHelper.prepare(this)
        // ensureReady runs only when the prepared activity is not yet ready.
        if(!ActivityHelper.isReady(this)) {
            ActivityHelper.ensureReady(this)
        }
        super.onCreate(savedInstanceState)
        // Below API 26 (O), portrait is forced in code; newer versions are left unchanged.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onDestroy() {
        ToastUtil.cancelToast()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Paired with setActivity(this) in onResume, so the app holds this activity only while it
        // is resumed.
        app.setActivity(null)
        Logger3.flush()
    }

    override fun onResume() {
        super.onResume()
        app.setActivity(this)
    }
}
