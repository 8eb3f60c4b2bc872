/*
 * A no-argument callback holding a SceneContentUtil; invoking it throws NullPointerException.
 */
package com.wx.desktop.renderdesignconfig.scene.content

class ContentDialogueNewShowTxtCallback(private val sceneContentUtil: SceneContentUtil) : () -> Unit {
    override fun invoke() {
        throw NullPointerException()
    }
}
