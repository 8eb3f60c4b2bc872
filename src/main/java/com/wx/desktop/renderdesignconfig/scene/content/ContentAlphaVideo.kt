/*
 * Ties one scene video config entry to the shared content lifecycle. It copies the entry into the
 * common parameters and builds an alpha video element at the parsed position, with depth from the
 * layer. Once the video reports it is prepared, it starts the move, scale and appear effects.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XAlphaVideoElement
import com.oplus.renderdesign.element.AlphaVideoElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneVideo
import com.wx.desktop.renderdesignconfig.scene.constant.ContentResType
import com.wx.desktop.renderdesignconfig.scene.Utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ContentAlphaVideo(sceneManager: SceneManager,private val ini: IniSceneVideo,key:String):ContentBase<AlphaVideoElement, XAlphaVideoElement>(sceneManager,key) {
    init {
        // Called from this subclass's init block so that ini is already assigned when
        // loadIniParams and createElement read it.
        init()
    }
    override fun loadIniParams() {
        iniCommon.id = ini.id
        iniCommon.contentType = ContentResType.VIDEO.value
        iniCommon.deadDisappearParam = ini.deadDisappearParam
        iniCommon.deadParam = ini.deadParam
        iniCommon.pos = ini.pos
        iniCommon.delayTime = ini.delayTime
        iniCommon.appearParam = ini.appearParam
        iniCommon.layer = ini.layer
    }

    override fun createElement() {
        var pos = Utils.parsePoint(ini.pos)
        val fileName = Utils.getAssetPath(ini.res)
        // Layer maps to depth by dividing by 1000, e.g. layer 2500 gives z 2.5.
        val z=ini.layer/1000f
        element = XAlphaVideoElement(sceneManager,fileName,pos.x,pos.y,z, ini.isLoop>0,true,object :
            AlphaVideoElement.OnPreparedListener {
            override fun onPrepared(width: Int) {
                start()
            }
        })
        // Element creation is posted to the main dispatcher, and start() only runs later from the
        // prepared callback.
        GlobalScope.launch(Dispatchers.Main){
            element?.create()
        }
    }
}
