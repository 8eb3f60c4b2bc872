/*
 * Wraps a linked GL program id: construction caches the location of every active attribute and
 * uniform, and the setters resolve names through those caches before issuing GLES20 calls. Callers
 * run begin() to make the program current, then the uniform and attribute setters and the draw,
 * then end(). Most name-based setters silently skip names missing from the caches, while
 * setUniform1fv queries GL lazily and logs when lookup fails. dispose() deletes the program and
 * also runs at construction when the id is -1.
 */
package com.sdk.effectfundation.gl.program

import android.opengl.GLES20
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.gl.utils.ShaderHelper
import com.sdk.effectfundation.math.Vector2
import com.sdk.effectfundation.math.Vector3
import com.sdk.effectfundation.utils.Debugger
import java.nio.Buffer

/**
 *
 * 描述：shader program的封装，主要功能是对程序进行OpenGl初始化工作，以及uniform、attribute的set方法
 *
 */
open class ShaderProgram : Disposable {

    val program: Int
    private val attributes = HashMap<String, Int>()
    /**
     * Uniform name to location, filled by fetchUniforms and extended later by
     * fetchUniformLocation.
     */
    private val uniforms = HashMap<String, Int>()

    constructor(program: Int) {
        this.program = program
        // With -1 both caches stay empty, so the cache-only setters find nothing and return
        // without a GL call.
        if (program == -1) {
            dispose()
        } else {
            fetchAttributes()
            fetchUniforms()
        }
    }

    constructor(vertexShader: Int, fragmentShader: Int)
            : this(ShaderHelper.buildProgram(vertexShader, fragmentShader))

    constructor(vertexPath: String, fragmentPath: String)
            : this(ShaderHelper.buildProgram(vertexPath, fragmentPath))

    companion object {
        private const val TAG = "ShaderProgram"
        const val POSITION_ATTRIBUTE = "a_position"
        const val NORMAL_ATTRIBUTE = "a_normal"
        const val COLOR_ATTRIBUTE = "a_color"
        const val TANGENT_ATTRIBUTE = "a_tangent"
        const val BINORMAL_ATTRIBUTE = "a_binormal"
        const val BONEWEIGHT_ATTRIBUTE = "a_boneWeight"
        const val TEXCOORD_ATTRIBUTE = "a_texCoord0"
    }

    private fun fetchAttributes() {
        val params = IntArray(1)
        val type = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_ATTRIBUTES, params, 0)
        // The range is fixed when the loop starts, so reusing params[0] below as the size
        // out-parameter does not change the count: with 3 active attributes, i still runs 0, 1, 2.
        for (i in 0 until params[0]) {
            params[0] = 1
            type[0] = 0
            val name = GLES20.glGetActiveAttrib(program, i, params, 0, type, 0)
            val location = GLES20.glGetAttribLocation(program, name)
            attributes[name] = location
        }
        if (Debugger.isDevelopMode()) {
            Debugger.i("fetchAttributes: $attributes")
        }
    }

    /**
     * A found location is cached, but -1 is not, so a name absent from the program is queried from
     * GL again on every call.
     */
    private fun fetchUniformLocation(name: String): Int {
        if (uniforms[name] == null) {
            val location = GLES20.glGetUniformLocation(program, name)
            if (location == -1) {
                return -1
            }
            uniforms[name] = location
            return location
        }
        return uniforms[name] ?: -1
    }

    /**
     * Same pattern as fetchAttributes; for an array uniform GL reports the name with a [0] suffix,
     * and that suffixed name becomes the key.
     */
    private fun fetchUniforms() {
        val params = IntArray(1)
        val type = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_ACTIVE_UNIFORMS, params, 0)
        for (i in 0 until params[0]) {
            params[0] = 1
            type[0] = 0
            val name = GLES20.glGetActiveUniform(program, i, params, 0, type, 0)
            val location = GLES20.glGetUniformLocation(program, name)
            uniforms[name] = location
        }
        if (Debugger.isDevelopMode()) {
            Debugger.i("fetchUniforms: $uniforms")
        }
    }

    /**
     * Uniform calls act only on the current program, so this must run before any setter.
     */
    fun begin() {
        GLES20.glUseProgram(program)
    }

    /**
     * This setter and its overloads read only the prebuilt cache and do nothing for unknown names.
     */
    fun setUniformf(name: String, value: Float) {
        val location = uniforms[name] ?: return
        GLES20.glUniform1f(location, value)
    }

    fun setUniformf(name: String, x: Float, y: Float) {
        val location = uniforms[name] ?: return
        GLES20.glUniform2f(location, x, y)
    }

    fun setUniformf(name: String, value: Vector2) {
        val location = uniforms[name] ?: return
        GLES20.glUniform2f(location, value.x, value.y)
    }

    fun setUniformf(name: String, value: Vector3) {
        val location = uniforms[name] ?: return
        GLES20.glUniform3f(location, value.x, value.y, value.z)
    }

    fun setUniformf(name: String, x: Float, y: Float, z: Float) {
        val location = uniforms[name] ?: return
        GLES20.glUniform3f(location, x, y, z)
    }

    fun setUniformf(name: String, x: Float, y: Float, z: Float, w: Float) {
        val location = uniforms[name] ?: return
        GLES20.glUniform4f(location, x, y, z, w)
    }

    fun setUniformi(name: String, value: Int) {
        val location = uniforms[name] ?: return
        GLES20.glUniform1i(location, value)
    }

    /**
     * Writes length floats starting at values[offset]; the live lookup lets a base name without
     * [0] still resolve and then stay cached.
     */
    fun setUniform1fv(name: String, values: FloatArray, offset: Int, length: Int) {
        val location = fetchUniformLocation(name)
        if (location != -1) {
            GLES20.glUniform1fv(location, length, values, offset)
        } else {
            Debugger.e(TAG, "setUniform1fv location = -1")
        }
    }

    fun setUniformMatrix(name: String, matrix: FloatArray) {
        uniforms[name]?.let {
            // Each 16 floats form one column-major 4x4 matrix: 32 floats upload 2 matrices, and 20
            // floats upload 1 with the last 4 ignored.
            GLES20.glUniformMatrix4fv(it, matrix.size / 16, false, matrix, 0)
        }
    }

    fun getAttributeLocation(name: String): Int {
        return attributes[name] ?: -1
    }

    open fun setVertexAttribute(location: Int, size: Int,
                           type: Int, normalized: Boolean, stride: Int, buffer: Buffer) {
        GLES20.glVertexAttribPointer(location, size, type, normalized, stride, buffer)
    }

    /**
     * Here offset is a byte offset into the currently bound GL_ARRAY_BUFFER.
     */
    open fun setVertexAttribute(location: Int, size: Int,
                           type: Int, normalized: Boolean, stride: Int, offset: Int) {
        GLES20.glVertexAttribPointer(location, size, type, normalized, stride, offset)
    }

    open fun enableVertexAttribute(location: Int) {
        GLES20.glEnableVertexAttribArray(location)
    }

    open fun disableVertexAttribute(location: Int) {
        GLES20.glDisableVertexAttribArray(location)
    }

    open fun disableVertexAttribute(name: String) {
        val location = getAttributeLocation(name)
        if (location == -1) return
        GLES20.glDisableVertexAttribArray(location)
    }

    fun end() {
        GLES20.glUseProgram(0)
    }

    /**
     * Final so subclasses cannot skip the delete; it clears the current program first.
     */
    final override fun dispose() {
        GLES20.glUseProgram(0)
        GLES20.glDeleteProgram(program)
    }
}
