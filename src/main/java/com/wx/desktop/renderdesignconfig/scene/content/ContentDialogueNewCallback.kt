/*
 * A no-argument callback that keeps a SceneContentUtil and throws NullPointerException when
 * invoked.
 */
package com.wx.desktop.renderdesignconfig.scene.content

class ContentDialogueNewCallback(private val sceneContentUtil: SceneContentUtil) : () -> Unit {
    override fun invoke() {
        throw NullPointerException()
    }
}
