/*
 * Picks the background image for the launch animation and shows it. initLiveBg tries three sources
 * in order: a holiday image named in cached JSON, a downloaded style image under the role's
 * external files folder, then a bundled asset. It stores the first hit as a (kind, path) pair in
 * lastResult and in CommonParam as "kind&path". setBathMosLiveBg takes such a pair, decodes it on
 * the IO dispatcher and shows it on the main thread. requestHolidayRes starts a holiday-resource
 * request in the app scope and only logs the response here.
 */
package com.wx.desktop.bathmos.logic

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import logging.Logger
import app.util.StringUtil
import app.util.BitmapUtil
import app.util.DateUtil
import app.util.FileUtils
import com.google.gson.Gson
import com.wx.desktop.bathmos.data.cache.AssetsLoader
import com.wx.desktop.common.presenter.UserConfigManager
import com.wx.desktop.common.util.CommonParam
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.core.httpapi.response.HolidayResponse
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.utils.HolidayResRequest
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 灵动背景图片管理
 *
 */
object LiveBgManager {

    private const val TAG = "LiveBgManager"
    private const val ASSETS_DYA_BG_TAG = "bg_sy_01.png"

    /**
     * Last choice made by initLiveBg: 1 is a style file path, 2 a holiday file path, 3 an asset
     * name. It is null until a source is found or after resetLiveBg.
     */
    private var lastResult :Pair<Int,String>? = null

    val liveBgResult: Pair<Int, String>?
        get() = lastResult

    /** Forgets the last result, so the next initLiveBg decides it afresh. */
    fun resetLiveBg() {
        lastResult = null
    }


    /**
     * 获取开机动画背景图片路径
     * */
    fun initLiveBg(context: Context){
        val roleId = SpUtils.getRoleId()
        // Without external storage this returns early and leaves lastResult as it was.
        val externalFilesDir = ContextUtil.getContext().getExternalFilesDir("") ?: return
        // For example, roleId 7 gives "<externalFilesDir>/7/", which the helpers extend with
        // "style" or "holiday/".
        val absPath =
            externalFilesDir.absolutePath +
           File.separator + roleId + File.separator
        val webConfig = UserConfigManager.obtain().getWebConfig()
        val daytine = DateUtil.isDaytime(webConfig.dyaTime,webConfig.nightTime)

        //1.资源平台的节日皮肤图片 （后台配置的皮肤）
        var holidayFileName = getHolidayFilePath(roleId,absPath,daytine)
        // getHolidayFilePath returns "" on every miss and never null.
        if (holidayFileName.isNotEmpty()){
            Logger.i(TAG, "initBathMosBgAndType LAUNCH_BG 使用节日图片 $holidayFileName")
            lastResult = Pair(2,holidayFileName)
            CommonParam.getInstance().setBathMosBgInfo("2&$holidayFileName",context)
            return
        }

        //2.动态下载的对应风格图片
        var styleFileName = getStyleFilePath(absPath,daytine)
        // getStyleFilePath returns "" when the folder is missing and null when no file matches, so
        // both cases are checked.
        if (!styleFileName.isNullOrEmpty()){
            Logger.i(TAG, "initBathMosBgAndType  LAUNCH_BG 使用风格图片 $styleFileName")
            lastResult = Pair(1,styleFileName)
            CommonParam.getInstance().setBathMosBgInfo("1&$styleFileName",context)
            return
        }

        //3.本地固定的assets目录下的图片
        var assetsFileName = getAssetsBgPath(context,daytine)
        if (!assetsFileName.isNullOrEmpty()){
            Logger.i(TAG, "initBathMosBgAndType  LAUNCH_BG 使用assets目录图片 $assetsFileName")
            lastResult = Pair(3,assetsFileName)
            CommonParam.getInstance().setBathMosBgInfo("3&$assetsFileName",context)
            return
        }

        // When all three sources miss, lastResult keeps its earlier value, which is null after
        // resetLiveBg.
        Logger.w(TAG, "initBathMosBgAndType: not handled.")
    }

    /**
     * 展示on-screen的背景墙bitmap
     */
    suspend fun setBathMosLiveBg(result: Pair<Int, String>?, bgImg: ImageView?){
        withContext(Dispatchers.IO) {
            if (result == null){
                Logger.w(TAG, "setBathMosLiveBg:  LAUNCH_BG  result is null")
                return@withContext
            }
            // Kind 3 holds an asset name rather than a file path, so it is opened through
            // AssetsLoader.
            val bitmap = if (result.first == 3) {
                BitmapUtil.decodeStreamSafe(AssetsLoader.getInstance().openAssetStream(result.second))
            } else {
                BitmapUtil.getSmallBitmapOld(result.second)
            }

            if (bitmap == null){
                Logger.w(TAG, "setBathMosLiveBg:  LAUNCH_BG  bitmap is null")
                return@withContext
            }

            // The ImageView is touched only on the main thread. A null bgImg is passed through to
            // showBitmap unchanged.
            withContext(Dispatchers.Main){
                //on-screen显示
                BitmapUtil.showBitmap(bitmap,bgImg)
            }
        }
    }

    /**
     * 获取动态皮肤的开机动画背景图片路径
     * */
    private fun getStyleFilePath(filePath:String,isDaytime:Boolean):String?{
        // filePath already ends with a separator, so this resolves to "<role>/style".
        val styleFile = File(filePath + "style")
        if (!styleFile.exists()) {
            Logger.w(TAG, "getStyleFilePath " + "文件不存在目录 : " + styleFile.absoluteFile)
            return ""
        }
        var styleFileName:String? = null
        val listFiles = styleFile.listFiles()
        listFiles?.let {
            // Every file is scanned without breaking, so the last matching name wins. For example,
            // "bg_sy_01y.png" does not contain "bg_sy_01.png" because of the "y", which keeps the
            // day and night variants apart.
            for (file in listFiles) {
                val lower = file.name.lowercase(Locale.ROOT)
                //白天
                if (isDaytime && lower.contains("bg_sy_01.png")) {
                    styleFileName = file.absoluteFile.toString()
                }
                //夜间
                if (!isDaytime && lower.contains("bg_sy_01y.png")) {
                    styleFileName = file.absoluteFile.toString()
                }
            }
        }
        return styleFileName
    }

    /**
     * 请求节日资源
     * */
    fun requestHolidayRes( roleId: Int? = null){
        val srcRoleId = roleId ?: SpUtils.getRoleId()
        // A roleId of 0 means no role is set, so no request is sent.
        if (srcRoleId == 0) {
            Logger.w(TAG, "getHolidayRes  LAUNCH_BG roleId = 0 取消请求节日资源")
            return
        }
        // The request runs asynchronously, and this method returns before it finishes.
        ContextUtil.getApp().getScope().launch{
            val response = HolidayResRequest().request(srcRoleId.toString())
            Logger.i(TAG, "getHolidayRes LAUNCH_BG roleId=$srcRoleId, info $response")
        }
    }

    /**
     * 获取节日皮肤的开机动画背景图片路径
     * */
    private fun getHolidayFilePath(roleId: Int,filePath:String,isDaytime:Boolean):String{
        val data = SpUtils.getHolidayResData()
        Logger.i(TAG, "getHolidayFilePath LAUNCH_BG 节日图片获取 data $data" )
        if (TextUtils.isEmpty(data))return ""
        // Malformed JSON makes Gson throw. Nothing here catches the exception, so it propagates
        // out of initLiveBg.
        val holidayResResponse = Gson().fromJson(
            data,
            HolidayResponse::class.java
        )
        if (holidayResResponse.holidayResList.isNullOrEmpty()){
            Logger.w(TAG, "getHolidayFilePath  holidayResList  isEmpty " )
            return ""
        }
        // Entries for other roles and expired entries are skipped. The first valid entry for the
        // role decides the result, and if its file is missing, "" is returned without checking
        // later entries.
        holidayResResponse.holidayResList?.forEach {
            if (it.roleId == roleId.toString()) {
                //不处于有效时间内则跳过该条
                if (!StringUtil.isWithinValidityTime(it.validityTime)) {
                    Logger.d(
                        TAG, "initBathMosBgAndType 不处于节日有效时间内 "
                                + roleId + ", validityTime=" + it.validityTime
                    )
                    return@forEach
                }

                var fileName = ""
                // The local name is the last segment of the day or night URL, placed under
                // "<role>/holiday/".
                if (isDaytime) {
                    fileName = (filePath +
                                "holiday" + File.separator + FileUtils.getFileNameFromUrl(it.dayImgUrl))
                }else{
                    fileName = (filePath +
                                "holiday" + File.separator + FileUtils.getFileNameFromUrl(it.nightImgUrl))
                }
                if (!File(fileName).exists()) {
                    Logger.i(
                        TAG, "initBathMosBgAndType 文件不存在 "
                                + fileName
                    )
                    return ""
                }

                return fileName
            }
        }
        return ""
    }


    /**
     * 获取本地assets目录下的开机动画背景图片路径
     * */
    private fun getAssetsBgPath(context: Context,isDaytime:Boolean): String? {
        //预加载Assets下的文件列表
        AssetsLoader.getInstance().preloadAssets(context);

        // The lookup uses the fixed tag, after preloadAssets has filled AssetsLoader's list.
        val assetTag = ASSETS_DYA_BG_TAG
        val findAssetByTag = AssetsLoader.getInstance().findAssetByTag(assetTag)
        return findAssetByTag
    }

}
