/*
 * Builds an OpenGL ES program from vertex and fragment shader source, read from resources, assets,
 * or plain strings. Each shader is compiled and the pair is linked; in develop mode the program is
 * also validated, and then both shader objects are deleted. Failures are logged through Debugger.
 * compileShader returns 0 on failure, while linkProgram and createProgram return -1, so callers of
 * the public methods must treat -1 as failure. Every GL call needs a current GL context on the
 * calling thread.
 */
package com.sdk.effectfundation.gl.utils

import android.opengl.GLES20
import com.sdk.effectfundation.utils.Debugger
import com.sdk.effectfundation.utils.FileUtil

object ShaderHelper {
    private fun compileVertexShader(shaderCode: String): Int {
        return compileShader(GLES20.GL_VERTEX_SHADER, shaderCode)
    }

    private fun compileFragmentShader(shaderCode: String): Int {
        return compileShader(GLES20.GL_FRAGMENT_SHADER, shaderCode)
    }

    /**
     * Returns 0 when the shader object cannot be created or compilation fails; a failed shader is
     * deleted first, so no object is left behind.
     */
    private fun compileShader(type: Int, shaderCode: String): Int {
        var shaderObjectId = GLES20.glCreateShader(type)
        if (shaderObjectId == 0) {
            Debugger.e("can not create shader object")
            return 0
        }
        GLES20.glShaderSource(shaderObjectId, shaderCode)
        GLES20.glCompileShader(shaderObjectId)
        val compileStatus = IntArray(1)
        GLES20.glGetShaderiv(
            shaderObjectId,
            GLES20.GL_COMPILE_STATUS,
            compileStatus,
            0
        )
        if (compileStatus[0] == GLES20.GL_FALSE) {
            Debugger.e(
                "shader compile error, shader type : $type, msg : \n ${GLES20.glGetShaderInfoLog(
                    shaderObjectId
                )}"
            )
            GLES20.glDeleteShader(shaderObjectId)
            shaderObjectId = 0
        }
        return shaderObjectId
    }

    /**
     * Failure here is -1, not 0. A 0 shader id from a failed compile makes the attach and the link
     * fail, and that ends here as -1.
     */
    private fun linkProgram(vertShaderObj: Int, fragShaderObj: Int): Int {
        var programObj = GLES20.glCreateProgram()
        if (programObj == 0) {
            Debugger.e("can not create program")
            return -1
        }
        GLES20.glAttachShader(programObj, vertShaderObj)
        GLES20.glAttachShader(programObj, fragShaderObj)
        GLES20.glLinkProgram(programObj)
        val linkStatus = IntArray(1)
        GLES20.glGetProgramiv(programObj, GLES20.GL_LINK_STATUS, linkStatus, 0)
        if (linkStatus[0] == GLES20.GL_FALSE) {
            Debugger.e(
                "link program error : ${GLES20.glGetProgramInfoLog(programObj)}"
            )
            // Only the program is deleted; the shader objects stay for createProgram to delete.
            GLES20.glDeleteProgram(programObj)
            programObj = -1
        }
        return programObj
    }

    /**
     * Validation checks the program against the current GL state and is only called in develop
     * mode.
     */
    private fun validateProgram(programObj: Int): Boolean {
        GLES20.glValidateProgram(programObj)
        val validateStatus = IntArray(1)
        GLES20.glGetProgramiv(
            programObj,
            GLES20.GL_VALIDATE_STATUS,
            validateStatus,
            0
        )
        return validateStatus[0] != GLES20.GL_FALSE
    }

    fun buildProgram(
        vertShaderResId: Int,
        fragShaderResId: Int
    ): Int {
        // These take resource IDs, while the overload below takes asset paths; both go through
        // createProgram.
        val vertexShaderCode = FileUtil.readTextFromResources(vertShaderResId)
        val fragmentShaderCode = FileUtil.readTextFromResources(fragShaderResId)
        return createProgram(vertexShaderCode, fragmentShaderCode)
    }

    fun buildProgram(
        vertexPath: String,
        fragmentPath: String
    ): Int {
        val vertexShaderCode = FileUtil.readTextFromAssets(vertexPath)
        val fragmentShaderCode = FileUtil.readTextFromAssets(fragmentPath)
        return createProgram(vertexShaderCode, fragmentShaderCode)
    }

    fun createProgram(vertexCode: String, fragmentCode: String): Int {
        val vertShaderObj = compileVertexShader(vertexCode)
        val fragShaderObj = compileFragmentShader(fragmentCode)
        val programID = linkProgram(vertShaderObj, fragShaderObj)
        // If linking returned -1, validation reads back GL_FALSE and the method returns -1.
        // Outside develop mode, that -1 goes straight to the final return.
        if (Debugger.isDevelopMode() && !validateProgram(programID)) {
            Debugger.e("validate program error")
            GLES20.glDeleteShader(vertShaderObj)
            GLES20.glDeleteShader(fragShaderObj)
            // -1 is not a GL name, so it is not passed to glDeleteProgram.
            if (programID != -1) GLES20.glDeleteProgram(programID)
            return -1
        }
        // Shaders still attached to the linked program are only marked for deletion by GL and are
        // freed when the program itself is deleted.
        GLES20.glDeleteShader(vertShaderObj)
        GLES20.glDeleteShader(fragShaderObj)
        return programID
    }
}
