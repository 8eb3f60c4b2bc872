/*
 * Caches GL textures per path for one owner and counts how often each path was acquired. The four
 * acquire methods share one pattern under a lock on the texture map. A known path is reused and
 * its count goes up; otherwise a texture is created and its count starts at one. Decoded asset and
 * file textures, empty OES textures and empty 2D textures all share one key space. So a path
 * returns whatever was cached first, whichever method is used. release counts down and disposes at
 * zero, and dispose frees everything.
 */
package com.oplus.renderdesign.data.model

import android.graphics.BitmapFactory
import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.oplus.renderdesign.RenderException
import com.sdk.effectfundation.gl.texture.Texture
import com.sdk.effectfundation.gl.texture.texturedata.BitmapTextureData
import com.sdk.effectfundation.gl.utils.Disposable
import com.sdk.effectfundation.utils.FileUtil
import app.util.GlErrorChecker
import logging.Logger

/**
 * Reference-counted cache of textures, keyed by source path.
 */
class TextureModel : Disposable {

    private val textures = HashMap<String, Texture>()
    private val refCounts = HashMap<String, Int>()

    /**
     * A decoding failure throws before anything is stored, so the maps stay unchanged.
     */
    private fun loadAsset(srcPath: String, premultiplied: Boolean): Texture {
        val bitmap = FileUtil.internalBitmap(srcPath, premultiplied)
            ?: throw RenderException("decode assets file: $srcPath failed")
        return Texture(BitmapTextureData(bitmap, true, true))
    }

    private fun loadFile(srcPath: String, premultiplied: Boolean): Texture {
        val options = BitmapFactory.Options()
        // inPremultiplied controls whether the decoded pixels carry premultiplied alpha.
        options.inPremultiplied = premultiplied
        val bitmap = BitmapFactory.decodeFile(srcPath, options)
            ?: throw RenderException("decode file: $srcPath failed")
        return Texture(BitmapTextureData(bitmap, false, true))
    }

    fun acquireOesTexture(srcPath: String): Texture {
        var texture: Texture
        synchronized(textures) {
            if (textures.containsKey(srcPath)) {
                refCounts[srcPath] = refCounts[srcPath]!! + 1
                texture = textures[srcPath]!!
            } else {
                // External OES target with no pixel data uploaded here; the texture starts empty.
                texture = Texture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, null)
                textures[srcPath] = texture
                refCounts[srcPath] = 1
                // Logs the handle along with the current GL error state right after creation.
                Logger.d(TAG, "create texture ${texture.handle} ${GlErrorChecker.glErrorMessage()}")
            }
        }
        return texture
    }

    fun acquireTexture2D(srcPath: String): Texture {
        var texture: Texture
        synchronized(textures) {
            if (textures.containsKey(srcPath)) {
                refCounts[srcPath] = refCounts[srcPath]!! + 1
                texture = textures[srcPath]!!
            } else {
                texture = Texture(GLES20.GL_TEXTURE_2D, null)
                textures[srcPath] = texture
                refCounts[srcPath] = 1
                Logger.d(TAG, "create texture ${texture.handle} ${GlErrorChecker.glErrorMessage()}")
            }
        }
        return texture
    }

    override fun dispose() {
        // Disposes all textures whatever their counts and clears both maps.
        Logger.d(TAG, "dispose everything...")
        synchronized(textures) {
            textures.values.forEach {
                it.dispose()
            }
            textures.clear()
            refCounts.clear()
        }
    }

    /**
     * premultiplied only matters when the path is not cached yet.
     */
    fun acquireAsset(srcPath: String, premultiplied: Boolean = true): Texture {
        var texture: Texture
        synchronized(textures) {
            if (textures.containsKey(srcPath)) {
                refCounts[srcPath] = refCounts[srcPath]!! + 1
                texture = textures[srcPath]!!
            } else {
                texture = loadAsset(srcPath, premultiplied)
                textures[srcPath] = texture
                refCounts[srcPath] = 1
                Logger.d(TAG, "create texture ${texture.handle} ${GlErrorChecker.glErrorMessage()}")
            }
        }
        return texture
    }

    fun acquireFile(srcPath: String, premultiplied: Boolean = true): Texture {
        var texture: Texture
        synchronized(textures) {
            if (textures.containsKey(srcPath)) {
                refCounts[srcPath] = refCounts[srcPath]!! + 1
                texture = textures[srcPath]!!
            } else {
                // Same as acquireAsset but decodes from the file system instead of assets.
                texture = loadFile(srcPath, premultiplied)
                textures[srcPath] = texture
                refCounts[srcPath] = 1
                Logger.d(TAG, "create texture ${texture.handle} ${GlErrorChecker.glErrorMessage()}")
            }
        }
        return texture
    }

    fun release(srcPath: String) {
        synchronized(textures) {
            // Releasing an unknown path does nothing; at count 1 the texture is disposed and the
            // path forgotten, so the next acquire loads it again.
            if (textures.containsKey(srcPath)) {
                if (refCounts[srcPath]!! > 1) {
                    refCounts[srcPath] = refCounts[srcPath]!! - 1
                } else if (refCounts[srcPath] == 1) {
                    refCounts[srcPath] = 0
                    // The handle is read before dispose so the log shows which texture was
                    // released.
                    val handle = textures[srcPath]?.handle
                    textures[srcPath]!!.dispose()
                    Logger.d(TAG, "release texture $handle ${GlErrorChecker.glErrorMessage()}")
                    textures.remove(srcPath)
                }
            }
        }
    }

    companion object {
        private const val TAG = "TextureModel"
    }

}
