/*
 * Holds process-wide state for loading a role's wallpaper config and building scene content from
 * it. initAsync runs on the IO dispatcher: it resolves the external files directory, sets resPath
 * and basePath through setupPaths, prefers a language-specific JSON file, and loads the chosen
 * file into the shared IniUtil. On success it installs a DataChecker as the scene's designConfig;
 * on failure it reports the error and hands a SceneException to the scene's errorCallback instead
 * of throwing. createContent then reads rows from that IniUtil by content id and wraps them in the
 * matching content class. Because all state sits in one object, a later initAsync for another role
 * replaces the paths and config for every caller.
 */
package com.wx.desktop.renderdesignconfig.scene

import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.core.os.bundleOf
import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.oplus.renderdesign.element.BaseElement
import com.wx.desktop.common.util.LanguageHelper
import com.wx.desktop.core.util.ContextUtil
import com.wx.desktop.renderdesignconfig.SceneException
import com.wx.desktop.renderdesignconfig.ini.IniUtil
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneDialogue
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneEmpty
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneImage
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneSpine
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneVideo
import com.wx.desktop.renderdesignconfig.model.VersionData
import com.wx.desktop.renderdesignconfig.scene.constant.ContentResType
import com.wx.desktop.renderdesignconfig.scene.content.AnimatedImageContent
import com.wx.desktop.renderdesignconfig.scene.content.ContentAlphaVideo
import com.wx.desktop.renderdesignconfig.scene.content.ContentBase
import com.wx.desktop.renderdesignconfig.scene.content.ContentDialogue
import com.wx.desktop.renderdesignconfig.scene.content.ContentSpine
import com.wx.desktop.renderdesignconfig.scene.content.ContentVideo
import com.wx.desktop.renderdesignconfig.scene.content.EmptyContent
import com.wx.desktop.renderdesignconfig.scene.content.ImageContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3
import app.util.FileUtils
import app.util.StringUtil
import java.io.File

object ResManager {
    /**
     * Shared config reader; null until initAsync or setIniUtil sets it, and getIniUtil callers
     * such as createContent treat null as missing data.
     */
    private var iniUtil: IniUtil? = null
    /**
     * Private and never assigned here, so setupPaths always takes the external storage branch.
     */
    private var useAssets = false
    private var tag = "ResManager"
    /**
     * Empty until resolved, and stays empty while external storage is unavailable.
     */
    private var externalDir = ""

    private var resPath = ""
    private var basePath = ""
    /**
     * Refreshed from VersionData for the role on each setupPaths call.
     */
    private var haveSecondRes = true

    private fun handleLoadIniError(sceneManager: SceneManager?, path: String?, roleId: Int, e: Exception) {
        Logger3.issueReporter.report(
            tag + "handleLoadIniError  path $path error ${e.message}",
            e
        )
        // The bundle carries the roleId and the fixed filename wallpaper.json, and a missing
        // errorCallback skips this step.
        sceneManager?.errorCallback?.accept(SceneException(e, bundleOf("roleId" to roleId, "filename" to "wallpaper.json")))
    }

    private fun initExternalDir() {
        // An empty type asks for the root of the app's external files directory.
        val externalFiles = ContextUtil.getApplication().getExternalFilesDir("")
        if (externalFiles != null) {
            externalDir = externalFiles.absolutePath
        } else {
            Logger3.logger.error(tag, "onCreate: sdcard not available??? " + FileUtils.isExternalStorageMounted())
        }
    }

    /**
     * Resolves lazily; while storage stays unavailable each call retries and returns an empty
     * string.
     */
    fun getExternalDir(): String {
        if (TextUtils.isEmpty(externalDir)) {
            initExternalDir()
        }
        return externalDir
    }

    fun getIniUtil(): IniUtil? {
        return iniUtil
    }

    fun getResPath(): String {
        return resPath
    }

    fun getBasePath(): String {
        return basePath
    }

    fun getTag(): String {
        return tag
    }

    suspend fun initAsync(ctx: Context, roleId: Int, sceneManager: SceneManager): Boolean =
        withContext(Dispatchers.IO) {
            // Runs before setupPaths so externalDir is usually already filled and setupPaths skips
            // its own lookup.
            initExternalDir()

            ContextUtil.setApplication(ctx.applicationContext as Application)
            Logger3.logger.debug(tag, "init 初始化配置 roleID = $roleId")
            setupPaths(ctx, roleId)
            val suffix = LanguageHelper.getOverseaSupportLanguageCode()
            // prefer the language specific config, fall back to the default one
            var iniPath: String = "${resPath}wallpaper_${suffix}.json"
            // For a suffix of "en" this tests resPath plus wallpaper_en.json and otherwise falls
            // back to resPath plus wallpaper.json.
            if (!File(iniPath).exists()) {
                iniPath = "${resPath}wallpaper.json"
            }
            Logger3.logger.info(tag, "壁纸初始化配置 iniPath = $iniPath")
            try {
                // An existing IniUtil is reloaded in place, so code holding that instance sees the
                // new data.
                if (iniUtil != null) {
                    iniUtil?.load(iniPath, ctx)
                } else {
                    iniUtil = IniUtil(iniPath, ctx)
                }
            } catch (e: Exception) {
                handleLoadIniError(sceneManager, iniPath, roleId, e)
                // Returns before designConfig is replaced, so the scene keeps whatever checker it
                // had.
                return@withContext false
            }

            // DataChecker answers the check calls made on designConfig, such as those in
            // DialogueCheckNew.pickText.
            sceneManager.designConfig = DataChecker(ctx, iniUtil!!)
            true
        }

    fun isHaveSecondRes(): Boolean {
        return haveSecondRes
    }

    fun createContent(
        sceneManager: SceneManager,
        contentType: Int,
        contentId: Int,
        key: String
    ): ContentBase<BaseElement, XElement<BaseElement>>? {
        // Types not matched by the branches below reach the else branch and give null.
        val type: ContentResType = ContentResType.fromValue(contentType)
        when (type) {
            ContentResType.IMAGE -> {
                val image = iniUtil?.getByInt(
                    contentId,
                    IniSceneImage::class.java
                )
                if (image == null) {
                    Logger3.logger.debug(tag, "IniSceneImage can not found = $contentId")
                    return null
                }
                val resFile = image.res
                // Only a name ending in .png, compared case-sensitively, gives a static image; any
                // other ending is treated as animated.
                return if (resFile.endsWith(".png")) {
                    // Each concrete content is cast to the generic type callers hold, an unchecked
                    // cast at compile time.
                    ImageContent(sceneManager, image, key) as ContentBase<BaseElement, XElement<BaseElement>>
                } else {
                    AnimatedImageContent(sceneManager, image, key) as ContentBase<BaseElement, XElement<BaseElement>>
                }
            }

            ContentResType.SPINE -> {
                val spine = iniUtil?.getByInt(
                    contentId,
                    IniSceneSpine::class.java
                )
                if (spine == null) {
                    Logger3.logger.debug(tag, "IniSceneSpine can not found = $contentId")
                    return null
                }
                return ContentSpine(sceneManager, spine, key) as ContentBase<BaseElement, XElement<BaseElement>>
            }

            ContentResType.VIDEO -> {
                val video = iniUtil?.getByInt(
                    contentId,
                    IniSceneVideo::class.java
                )
                if (video == null) {
                    Logger3.logger.debug(tag, "IniSceneVideo can not found = $contentId")
                    return null
                }

                // An isAlpha above zero selects ContentAlphaVideo and zero or less selects
                // ContentVideo.
                return if (video.isAlpha > 0) {
                    ContentAlphaVideo(sceneManager, video, key) as ContentBase<BaseElement, XElement<BaseElement>>
                } else {
                    ContentVideo(sceneManager, video, key) as ContentBase<BaseElement, XElement<BaseElement>>
                }
            }

            ContentResType.DIALOGUE -> {
                val dialogue = iniUtil?.getByInt(
                    contentId,
                    IniSceneDialogue::class.java
                )
                if (dialogue == null) {
                    // A missing dialogue row is logged at warn level, unlike the image, spine and
                    // video cases.
                    Logger3.logger.warn(tag, "IniSceneDialogue can not found = $contentId")
                    return null
                }
                return ContentDialogue(sceneManager, dialogue, key) as ContentBase<BaseElement, XElement<BaseElement>>
            }

            ContentResType.EMPTY -> {
                val empty = iniUtil?.getByInt(
                    contentId,
                    IniSceneEmpty::class.java
                )
                if (empty == null) {
                    Logger3.logger.warn(tag, "IniSceneDialogue can not found = $contentId")
                    return null
                }
                return EmptyContent(sceneManager, empty, key) as ContentBase<BaseElement, XElement<BaseElement>>
            }

            else -> {
                Logger3.logger.debug(tag, "场景内容找不到类型:$contentType")
                return null
            }
        }
    }

    fun setupPaths(ctx: Context, roleId: Int) {
        if (useAssets) {
            resPath = ""
            basePath = "/android_asset/"
        } else {
            // Looks up the directory directly when initExternalDir left it empty; a null result
            // keeps it empty, so for roleId 7 both paths become /7/wallpaper/.
            if (StringUtil.isEmpty(externalDir)) {
                val externalFilesDir = ctx.getExternalFilesDir("")
                externalDir = externalFilesDir?.absolutePath ?: ""
            }
            // With externalDir /x and roleId 7, basePath and resPath are both /x/7/wallpaper/, and
            // resPath is the prefix initAsync uses for the JSON file.
            basePath = "$externalDir/$roleId/wallpaper/"
            resPath = "$externalDir/$roleId/wallpaper/"
        }
        // Updated on every call, including the assets branch.
        haveSecondRes = VersionData.isHaveSecondRes(roleId)
    }

    /**
     * Replaces the shared reader directly; designConfig is not rebuilt, unlike in initAsync.
     */
    fun setIniUtil(iniUtil: IniUtil?) {
        this.iniUtil = iniUtil
    }
}
