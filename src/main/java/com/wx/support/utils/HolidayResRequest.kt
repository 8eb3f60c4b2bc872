/*
 * Fetches holiday image resources from the server and mirrors them into app-specific external
 * storage. request runs requestAction on the IO dispatcher and turns any failure into a response
 * with a null list. requestAction builds the role id list, preferably from the saved heartbeat
 * info, sends it, stores the response as JSON and then calls downloadRes. downloadRes first
 * deletes images in each role's holiday folder that the new response no longer names, then
 * downloads the day and night images that are not yet on disk. Network errors are retried; any
 * other error ends the attempts.
 */
package com.wx.support.utils

import android.os.SystemClock
import com.google.gson.Gson
import com.wx.desktop.common.network.http.service.DynamicServerApi
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.model.PingResponse
import com.wx.desktop.core.httpapi.request.HolidayResReqBean
import com.wx.desktop.core.httpapi.response.HolidayResData
import com.wx.desktop.core.httpapi.response.HolidayResponse
import com.wx.desktop.core.util.ContextUtil
import app.util.FileUtils
import logging.Logger3
import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.net.UnknownServiceException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * description the request for the holiday resource
 */
class HolidayResRequest {

    private val folderName = "holiday"

    /**
     * Files are matched by absolute path, built as external dir / roleId / holiday / name from the
     * URL. A role whose folder does not exist yet adds no names and no files. Names from every
     * role are collected before anything is deleted, so a file survives when any entry names its
     * exact path.
     */
    private fun deleteOldFiles(holidayResList: List<HolidayResData>, sdCard: File) {
        if (holidayResList.isEmpty()) return

        // filter new files
        val newFiles = mutableListOf<String>()
        val existedFiles = mutableListOf<File>()
        holidayResList.forEach {
            val parentPath = sdCard.absolutePath + File.separator + it.roleId + File.separator +
                    folderName + File.separator
            val folder = File(parentPath)
            if (!folder.exists()) return@forEach
            newFiles.add(parentPath + FileUtils.getFileNameFromUrl(it.dayImgUrl))
            newFiles.add(parentPath + FileUtils.getFileNameFromUrl(it.nightImgUrl))
            // listFiles returns null when the path cannot be listed, and then nothing is added for
            // that folder.
            folder.listFiles()?.forEach { existedFiles.add(it) }
        }

        // delete old files
        existedFiles.forEach {
            if (it.absolutePath in newFiles) return@forEach
            Logger3.w(TAG, "deleteOldFile 旧节日图片删除 ${it.absoluteFile}")
            it.delete()
        }
    }

    /**
     * Skips null or empty URLs and files that already exist, so repeated requests download only
     * missing images; because the name comes from the URL, a different URL that ends in the same
     * file name is not fetched again.
     */
    private fun downloadImage(sdCard: File, roleId: String, url: String?) {
        if (url.isNullOrEmpty()) return
        val filePath = sdCard.absolutePath + File.separator + roleId + File.separator + folderName
        val fileName = FileUtils.getFileNameFromUrl(url)
        val file = File(filePath, fileName)
        if (file.exists()) return
        FileUtils.downloadImage(ContextUtil.getApplication(), url, filePath, fileName)
    }

    private fun downloadRes(response: HolidayResponse) {
        val holidayResList = response.holidayResList ?: emptyList()
        Logger3.d(TAG, "downloadRes 节日资源数据 $holidayResList")
        if (holidayResList.isEmpty()) {
            Logger3.w(TAG, "downloadRes 无节日资源数据")
            return
        }

        // An empty name gives the root of the app's external files directory; the call returns
        // null when that storage is unavailable.
        val sdCard = ContextUtil.getApplication().getExternalFilesDir("")
        if (sdCard == null) {
            Logger3.w(TAG, "downloadRes: sdcard 不可用, 取消下载")
            return
        }
        deleteOldFiles(holidayResList, sdCard)

        for (item in holidayResList) {
            downloadImage(sdCard, item.roleId, item.dayImgUrl)
            downloadImage(sdCard, item.roleId, item.nightImgUrl)
        }
    }

    /**
     * Counts down the remaining tries: with ret 2, a SocketTimeoutException returns 1, while any
     * non-network error returns 0 so that the loop in requestAction stops at once.
     */
    private fun handleException(e: Throwable, ret: Int): Int {
        var result = ret
        when (e) {
            is UnknownHostException,
            is UnknownServiceException,
            is SocketTimeoutException,
            is ConnectException ->
                --result

            else -> {
                Logger3.w(TAG, "exceptionHandling 非网络异常不重试")
                result = 0
            }
        }
        return result
    }

    /**
     * Prefers the role ids from the saved heartbeat JSON, joined with commas, so fixed roles 11,
     * 12 and 13 give "11,12,13". It falls back to the passed roleIds when nothing is saved, when
     * the list is missing or empty, or when parsing throws.
     */
    private fun getRoleIds(roleIds: String?): String? {
        try {
            // 1. 获取定时上报的每日换装信息
            val pingInfo = SpUtils.getHeatBeatInfo()
            val reponse = Gson().fromJson(pingInfo, PingResponse::class.java) ?: return roleIds

            // 2. 获取角色id, 即定时上报的每日换装信息中的角色id列表, 如果获取不到则使用传进来的roleIds
            val fixRoleList = reponse.fixRoleList ?: return roleIds

            // 3. 将角色id列表转换为字符串
            val buffer = StringBuffer()
            var id = 0
            for (dailyRoleDetail in fixRoleList) {
                id += 1
                buffer.append(dailyRoleDetail.roleID)
                // id counts the ids appended so far, so a comma follows every id except the last.
                if (id < fixRoleList.size) {
                    buffer.append(",")
                }
            }

            // 4. 返回角色id字符串
            return if (buffer.isEmpty()) roleIds else buffer.toString()
        } catch (e: Exception) {
            Logger3.e(TAG, "getRoleIds : ${e.message}")
        }
        return roleIds
    }

    private suspend fun requestAction(roleIds: String?): HolidayResponse {
        val url = DynamicServerApi.getFinalUrl("transform/holidayRes")
        val roleIdList = getRoleIds(roleIds)
        val requestBean = HolidayResReqBean(roleIdList)

        Logger3.i(TAG, "requestAction  : $url roleIds : $roleIdList")
        // A network error on the first try leaves 1 and the request is sent again; a second
        // network error leaves 0 and the last exception is thrown. At most two requests are made,
        // and each failed one is followed by a two-second sleep.
        var retry = 2 // default retry 2
        // Always replaced by the caught error before the throw below, because the loop body runs
        // at least once and exits only by returning or after a catch.
        var exception: Throwable = TimeoutException("retry ")
        do {
            try {
                val response = ContextUtil.getInitializer().getHttpApi().holidayResReq(url, requestBean)
                // 3. 将请求结果转换为json字符串
                val realJson = Gson().toJson(response)
                // 4. 将请求结果保存到 sp 中
                if (realJson != null) {
                    SpUtils.setHolidayResData(realJson)
                }
                // Runs inside the try, so a failure while downloading counts as a failed attempt
                // and, if it is a network error, sends the request again.
                downloadRes(response)
                Logger3.i(TAG, "requestAction emitter.onSuccess : $retry")
                return response
            } catch (e: Throwable) {
                exception = e
                Logger3.e(TAG, "requestAction retry : $retry ", e)
                retry = handleException(e, retry)
                // SystemClock.sleep blocks the current thread for two seconds; request runs this
                // work on Dispatchers.IO.
                SystemClock.sleep(2 * 1000)
            }
        } while (retry > 0)
        Logger3.e(TAG, "requestAction emitter.onError : $retry")
        throw exception
    }

    /**
     * Does not throw when the request fails: any error, including the last exception rethrown by
     * requestAction, is logged and replaced by a response whose holidayResList is null.
     */
    suspend fun request(roleId: String?): HolidayResponse = withContext(Dispatchers.IO) {
        try {
            requestAction(roleId)
        } catch (e: Throwable) {
            Logger3.e(TAG, "request failed", e)
            HolidayResponse(holidayResList = null)
        }
    }

    companion object {
        private const val TAG = "HolidayResRequest"
    }
}
