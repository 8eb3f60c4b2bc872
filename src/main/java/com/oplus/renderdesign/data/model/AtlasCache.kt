/*
 * Shares one AtlasFile per atlas path and premultiplied flag, and counts how many callers hold
 * each one. acquire builds the atlas on the first request and otherwise only raises the count;
 * release lowers it and, at the last holder, disposes the atlas and drops it from the map.
 */
package com.oplus.renderdesign.data.model

import com.sdk.effectfundation.gl.utils.Disposable

object AtlasCache : Disposable{
    private val atlases = HashMap<AtlasData, AtlasFile>()
    private val refCounts = HashMap<AtlasData, Int>()

    private fun createAtlas(atlasPath: String, premultiplied: Boolean, textureModel: TextureModel) =
        AtlasFile(atlasPath, premultiplied, textureModel)


    /**
     * textureModel is used only when the key has no atlas yet. Later acquires for the same key get
     * the cached instance whatever model they pass.
     */
    fun acquire(srcPath: String, premultiplied: Boolean, textureModel: TextureModel): AtlasFile?{
        val key = AtlasData(srcPath, premultiplied)
        if (atlases.containsKey(key)){
            val count = refCounts[key]!!
            refCounts[key] = count + 1
        }else{
//            最初使用
             atlases[key] = createAtlas(srcPath, premultiplied, textureModel)
             refCounts[key] = 1
        }

        return atlases[key]
    }

    /**
     * A key that was never acquired is ignored. Example: after two acquires the count is 2; one
     * release leaves 1 and keeps the atlas, and a second release disposes and removes it.
     */
    fun release(srcPath: String, premultiplied: Boolean){
        val key = AtlasData(srcPath, premultiplied)
        val atlas = atlases[key]
        if (atlas != null){
            val count = refCounts[key]!!
            if (count > 1){
                refCounts[key] = count - 1
            }else if (count == 1){
                refCounts[key] = 0
                atlas.dispose()
                atlases.remove(key)
            }
        }
    }

    override fun dispose() {
        atlases.values.forEach {
            it.dispose()
        }

        atlases.clear()
    }

    /**
     * Data-class equality covers both fields, so one path loaded with and without premultiplied
     * alpha becomes two separate atlases.
     */
    data class AtlasData(private val atlasPath: String, private val inPremultiplied: Boolean)

}
