/*
 * Abstract base holding a lateinit VertexArray that subclasses must assign before dispose, which
 * otherwise throws, plus a per-program attribute binding hook.
 */
package com.sdk.effectfundation.gl.objects

import com.sdk.effectfundation.gl.data.VertexArray
import com.sdk.effectfundation.gl.program.ShaderProgram
import com.sdk.effectfundation.gl.utils.Disposable

abstract class BaseGLObject : Disposable{
    lateinit var mVertexArray: VertexArray

    override fun dispose() {
        mVertexArray.dispose()
    }

    abstract fun bindAttribute(program: ShaderProgram)

}
