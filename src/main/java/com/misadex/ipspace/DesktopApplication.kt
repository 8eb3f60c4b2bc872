/*
 * Application entry point that sets up shared context, logging and the service initializer in
 * every process the app runs in. onCreate stores the application in static holders, resets desktop
 * state, derives a process id from the process name, then runs initialize before tracking setup.
 * initialize configures the logger and WebView suffix per process, builds an AppImp bound to a
 * DesktopApiProvider and publishes it as the initializer, then assigns it a channel number. Only
 * the process named "main" registers lifecycle and diagnosis receivers, starts the tracker and
 * runs the codec test.
 */
package com.misadex.ipspace

import android.app.Application
import android.os.Build
import app.util.ChannelUtil
import app.codec.CodecCapabilityTester
import logging.AppLogger
import logging.LoggerManager
import com.quamerel.diagnosis.DiagnosisPanel
import com.bumptech.glide.Glide
import com.wx.desktop.common.track.UmengTracker
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.AppImp
import com.wx.support.utils.WebViewUtil
import logging.DiagnosisListener
import logging.Logger3
import app.util.ProcessUtil
import desktop.state.DesktopState
import app.util.TrackUtil

class DesktopApplication : Application() {
    companion object {
        const val TAG = "DesktopApplication"
    }


    override fun onCreate() {
        super.onCreate()
        ContextUtil.setApplication(this)
        Logger3.application = this
        DesktopState.busy = false
        DesktopState.setMode(307001)


        val processName = ProcessUtil.getProcessName(this)

        // Uses the last character of the process name, for example "e" for a name ending in
        // "remote". An empty name would throw here.
        AppLogger.processId = processName.last().toString()
        AppLogger.log(TAG, "APP_LAUNCH process=$processName, VERSION_NAME : 3.7.1.0,code=307001,commitId=d442e56e");
        AppLogger.log(TAG, "APP_LAUNCH os brand=${Build.BRAND}, model=${Build.MODEL} ver=${Build.VERSION.SDK_INT}");
        initialize(processName)
        TrackUtil.init(this, ProcessUtil.getProcessTag(this))
    }

    private fun initLogger(processName: String) {

        val logSwitch = false
        AppLogger.log(TAG, "initLog BuildConfig.logSwitch : $logSwitch")
        val publicKey = "30820122300d06092a864886f70d01010105000382010f003082010a0282010100e411d12cfa4231b3cfa9331879c8dc7b671e05f6387426dcedf05b9eea88e599130c225ae4da0e374581bbba17ad280dc52e89ce9590a1662cc75cb0b25a2ad58f78bea208acd542465bedf50b0275895c92b78a12e815622fcb9a4c10f4f7a520488e8a5b39b7639408683f6071a3fd2424ccd5c6db31ed01842e6c55ba79f84e76a96e87528bb7d0e36c26824f989bf86bfc39f85d50dc92a13da846b14fd99050c08d8b3ac1ebd684820f81f98c3a48aaa7dfbf182c9c652730beeb71421e10d1701e256978d9c3054e4226a4aa2d7fe965274d33965b8215d4f08284ae68a50da22cbe45c2d9c1f1f5dce974850d62ed4984934907db834b71a801f99b510203010001"
        val builder = LoggerManager.Builder(this).setLogSwitch(logSwitch).setPublicKey(publicKey)
                .setLevel(LoggerManager.Level.DEBUG).setFolderName("log").setProcessName(processName)
        val loggerConfig = builder.build()
        // Only the "main" process caps its log files at 15. Other processes keep the builder's
        // default.
        if ("main" == processName) {
            loggerConfig.setMaxFileCount(15)
        }
    }


    /**
     * The logger is configured first so that the later steps can log through it.
     */
    private fun initialize(processName: String) {
        AppLogger.log(TAG, "initialize $processName")
        initLogger(processName)
        WebViewUtil.setDataDirectorySuffix(processName)

        Logger3.init(this, DiagnosisListener(DiagnosisPanel()), null)

        // The initializer must be published here before getInitializer is read for the channel
        // assignment below.
        AppImp(
                this, processName
        ).run {
            setFinder(DesktopApiProvider(this@DesktopApplication))
            ContextUtil.setInitializer(this)
        }
        // Falls back to 1001010101 when the channel is missing or is not an integer.
        val channel = ChannelUtil.getChannel(this)?.toIntOrNull() ?: 1001010101
        Logger3.d(TAG, "initialize: channel=$channel")
        ContextUtil.getInitializer().channel = channel
        if ("main" == processName) {
            ActivityLifecycleLogger.register(this)
            DiagnosisPanel.registerProcessBroadcastReceiver(this)
            UmengTracker.init(this)

            val tester = CodecCapabilityTester(this)
            // The pair's second value tells whether the test already ran. Its first value is
            // handed to startTest.
            val testResult = tester.checkAlreadyTested()
            // 之前没有测试过，进行测试
            if (!testResult.second) {
                tester.startTest(testResult.first)
            }
        }

    }

    /**
     * Releases Glide's in-memory image cache when the system reports low memory.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }
}
