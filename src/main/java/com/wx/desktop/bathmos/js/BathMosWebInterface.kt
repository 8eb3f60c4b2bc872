package com.wx.desktop.bathmos.js

import com.wx.desktop.bathmos.observer.WebViewJsApi
import com.wx.desktop.common.download.DownloadFailType
import download.DownloadListener
import downloader.DownloadManager
import kotlin.jvm.internal.Ref
import logging.Logger3
import io.reactivex.schedulers.Schedulers
import util.ImageSaveCallback
import app.util.StringUtil

class BathMosWebInterface(val jsApi: WebViewJsApi) {

    /**
     * Sends messages in the form "value,index", so one JS callback can follow several downloads.
     * An empty name turns notification off.
     */
    class DownloadIndexedNotifyCallback(private val cbName: String, private val bridge: BathMosWebInterface, private val index: Int) : DownloadListener {
        override fun onSuccess(id: String) {
            Logger3.info("webinterface", "success id=$id")
        }

        override fun onProgress(id: String, progress: Int) {
            if (!StringUtil.isEmpty(cbName)) {
                bridge.jsApi.notifyCallback(cbName, "$progress,$index")
            }
        }

        override fun onFail(id: String, downloadFailType: DownloadFailType) {
            if (!StringUtil.isEmpty(cbName)) {
                // A failure is sent as a negative type code. For example, type value 3 at index 2
                // gives "-3,2".
                bridge.jsApi.notifyCallback(cbName, "-${downloadFailType.value},$index")
            }
        }
    }

    /**
     * Gives the same messages as DownloadIndexedNotifyCallback. Success here is only logged.
     */
    class DownloadIndexedProgressCallback(private val cbName: String, private val bridge: BathMosWebInterface, private val index: Int) : DownloadListener {
        override fun onSuccess(id: String) {
            Logger3.info("webinterface", "success id=$id")
        }

        override fun onProgress(id: String, progress: Int) {
            if (cbName.isNotEmpty()) {
                bridge.jsApi.notifyCallback(cbName, "$progress,$index")
            }
        }

        override fun onFail(id: String, downloadFailType: DownloadFailType) {
            if (cbName.isNotEmpty()) {
                bridge.jsApi.notifyCallback(cbName, "-${downloadFailType.value},$index")
            }
        }
    }

    /**
     * This is the single-download form, with no index. Success is sent as "100" and failure as
     * "-<type value>".
     */
    class DownloadProgressCallback(private val cbProgress: String, private val bridge: BathMosWebInterface) : DownloadListener {

        override fun onSuccess(id: String) {
            if (!StringUtil.isEmpty(cbProgress)) {
                bridge.jsApi.notifyCallback(cbProgress, "100")
            }
        }

        override fun onProgress(id: String, progress: Int) {
            if (!StringUtil.isEmpty(cbProgress)) {
                bridge.jsApi.notifyCallback(cbProgress, "$progress")
            }
        }

        override fun onFail(id: String, downloadFailType: DownloadFailType) {
            if (!StringUtil.isEmpty(cbProgress)) {
                bridge.jsApi.notifyCallback(cbProgress, "-${downloadFailType.value}")
            }
        }
    }

    /**
     * Sends "1" on finish and "0" on failure. A null cbName is passed through as it is.
     */
    class MediaSaveCallback(private val bathWebInterface: BathMosWebInterface, private val cbName: String?, private val fileName: String) : ImageSaveCallback {

        override fun onFailed() {
            Logger3.info("webinterface", "getImgAndSaveTopDCIM-onFailed")
            bathWebInterface.jsApi.notifyCallback(cbName, "0")
        }

        override fun onFinish() {
            Logger3.info("webinterface", "getImgAndSaveTopDCIM-onFinish")
            bathWebInterface.jsApi.notifyCallback(cbName, "1")
            // JS is told of success first. The media scan of the saved file is then queued on the
            // IO scheduler.
            Schedulers.io().scheduleDirect {
                refreshMediaScan(fileName)
            }
        }

        private fun refreshMediaScan(fileName: String) {
            DownloadManager.getInstance().scanFile(fileName, true)
        }

    }

    /**
     * The holder is read on every success, so a name set after this object is built still applies.
     */
    class ZipDownloadCallback(private val cbName:String,private val bridge:BathMosWebInterface,private val index:Int,private val zipCallbackName:Ref.ObjectRef<String>) : DownloadListener{
        override fun onSuccess(id: String) {
            Logger3.info("webinterface", "success id=$id")
            if(!StringUtil.isEmpty(zipCallbackName.element)){
                // Turns the finished id into a type. For example, "first.zip3" at index 3 gives
                // "1,3". Any other id gives 2.
                val type:Int = when(id){
                    "zeroth.zip$index"->0
                    "first.zip$index"->1
                    else->2
                }
                bridge.jsApi.notifyCallback(zipCallbackName.element,"$type,${index}")
            }
        }

        override fun onProgress(id: String, progress: Int) {
            if(!StringUtil.isEmpty(cbName)){
                bridge.jsApi.notifyCallback(cbName,"$progress,$index")
            }
        }

        override fun onFail(id: String, downloadFailType: DownloadFailType) {
            if(!StringUtil.isEmpty(cbName)){
                bridge.jsApi.notifyCallback(cbName,"-${downloadFailType.value},$index")
            }
        }

    }

}
