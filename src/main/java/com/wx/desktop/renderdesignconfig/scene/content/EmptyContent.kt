/*
 * A content node that creates no element of its own. Its only behaviour is a DialogueCheckNew
 * bound to this content. The check is reset with the EMPTY type and the entry id, and stopped
 * before the base destroy runs.
 */
package com.wx.desktop.renderdesignconfig.scene.content

import com.misadex.ipspace.wallpaper.SceneManager
import com.misadex.ipspace.wallpaper.engine.element.XImageElement
import com.misadex.ipspace.wallpaper.engine.element.XElement
import com.oplus.renderdesign.element.BaseElement
import com.oplus.renderdesign.element.ImageElement
import com.wx.desktop.renderdesignconfig.ini.bean.IniSceneEmpty
import com.wx.desktop.renderdesignconfig.scene.DialogueCheckNew
import com.wx.desktop.renderdesignconfig.scene.constant.ContentResType

/**
 * 空节点，用做编排显示计数、等待等不需要直接展示效果的临时节点
 */
class EmptyContent(
    sceneManager: SceneManager,
    private val ini: IniSceneEmpty,
    key: String
) : ContentBase<ImageElement, XImageElement>(sceneManager, key) {

    /**
     * The cast is unchecked and relies on generic type erasure. The property is declared before
     * the init block, so it exists when reset runs.
     */
    @Suppress("UNCHECKED_CAST")
    private val dialogueCheck: DialogueCheckNew? =
        DialogueCheckNew(sceneManager, this as ContentBase<BaseElement, XElement<BaseElement>>)

    init {
        dialogueCheck?.reset(ContentResType.EMPTY.value, ini.id, "")
    }

    override fun destroy(isForce: Boolean) {
        // The check is stopped before the base teardown, with the same isForce flag.
        dialogueCheck?.stop(isForce)
        super.destroy(isForce)
    }


}
