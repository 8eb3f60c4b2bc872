/*
 * Shows an animated atlas image for one IniSceneImage scene entry, placed at the entry's parsed
 * position. The atlas listener calls start() once the atlas reports that initialization is
 * complete. loadIniParams copies the entry into the shared iniCommon fields and records the
 * content type as IMAGE, as the static image does.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XAtlasElement
import com.oplus.renderdesign.element.AnimatedTextureElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneImage
import com.wx.desktop.renderdesignconfig.scene.constant.ContentResType
import com.wx.desktop.renderdesignconfig.scene.Utils

class AnimatedImageContent(
    sceneManager: SceneManager,
    private val ini: IniSceneImage,
    key: String
) :
    ContentBase<AnimatedTextureElement, XAtlasElement>(sceneManager, key) {

    init {
        // Runs after the ini property is assigned, because constructor properties are set before
        // the class body's init blocks, and the overrides below read ini.
        init()
    }

    override fun createElement() {
        val point = Utils.parsePoint(ini.pos)
        // Depth is the integer layer scaled down by 1000, so layer 500 becomes 0.5f.
        element = XAtlasElement(
            sceneManager,
            Utils.getContentPath(ini.res),
            point.x,
            point.y,
            ini.layer / 1000.0f
        )
        element?.setOnAtlasFrameListener(object : AnimatedTextureElement.PlaybackListener {
            override fun onPlayCompleted() {
            }
            override fun onInitCompleted() {
                // Starting is deferred to this callback, so the content only starts once the atlas
                // is ready.
                start()
            }
        })
    }

    override fun loadIniParams() {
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
