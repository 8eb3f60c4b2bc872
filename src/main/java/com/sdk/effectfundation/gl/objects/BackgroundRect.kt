/*
 * Draws a Rect of default size, spanning -1 to 1 on both axes, binding a_position and a_texCoord0
 * before draw and disabling them after.
 */
package com.sdk.effectfundation.gl.objects

import com.sdk.effectfundation.gl.program.ShaderProgram

/**
 * 通常用作背景使用, 全屏矩形
 */
class BackgroundRect(anti: Boolean
) : Rect(anti) {

    fun bindAttributeAndDraw(program: ShaderProgram) {
        bindAttribute(program.getAttributeLocation("a_position"), program.getAttributeLocation("a_texCoord0"))
        draw()
        unbindAttribute(program.getAttributeLocation("a_position"), program.getAttributeLocation("a_texCoord0"))
    }
}
