/*
 * Shows a static image for one IniSceneImage scene entry at its parsed position. start() is
 * deferred until the image resource has been decoded. loadIniParams fills iniCommon with the same
 * field mapping as the animated image, using the IMAGE content type.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XImageElement
import com.oplus.renderdesign.element.ImageElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneImage
import com.wx.desktop.renderdesignconfig.scene.constant.ContentResType
import com.wx.desktop.renderdesignconfig.scene.Utils

/**
 * 普通图片对象
 */
class ImageContent(
    sceneManager: SceneManager,
    private val ini: IniSceneImage,
    key: String
) : ContentBase<ImageElement, XImageElement>(sceneManager, key) {

    init {
        // Runs after ini is assigned, so the overrides below can read it.
        init()
    }

    override fun createElement() {
        val point = Utils.parsePoint(ini.pos)
        // Depth is layer / 1000, so layer 1200 becomes 1.2f.
        element = XImageElement(
            sceneManager,
            Utils.getContentPath(ini.res),
            point.x,
            point.y,
            ini.layer / 1000.0f
        )
        // Starting waits for the decode callback, so the content starts only after the image is
        // ready.
        element?.setListenerLoadFinish(object : ImageElement.OnResourceDecodedListener {
            override fun onResourceDecodedListener() {
                start()
            }

        })

    }

    /**
     * 加载各项参数
     */
    override fun loadIniParams() {
        // Each field copies straight from the entry, with no defaults or conversion.
        iniCommon.id = ini.id
        iniCommon.contentType = ContentResType.IMAGE.value
        iniCommon.deadDisappearParam = ini.deadDisappearParam
        iniCommon.deadParam = ini.deadParam
        iniCommon.pos = ini.pos
        iniCommon.moveParam = ini.moveParam
        iniCommon.moveType = ini.moveType
        iniCommon.scaleParam = ini.scaleParam
        iniCommon.delayTime = ini.delayTime
        iniCommon.appearParam = ini.appearParam
        iniCommon.layer = ini.layer
    }


}
