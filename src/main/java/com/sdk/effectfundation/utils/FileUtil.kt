/*
 * Reads assets and raw resources through the AssetManager and Resources passed to init, which must
 * be called first: without it most readers throw a RuntimeException, while
 * readInputStreamFromAssets returns null. The private openers turn an IOException into a
 * RuntimeException, and the public readers catch and log some failures, returning null or a
 * partial or empty string. Text readers decode UTF-8 and end every line with a newline, so an
 * empty file gives an empty string.
 */
package com.sdk.effectfundation.utils

import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

/**
 * file util.
 *
 */

object FileUtil {

    private const val TAG = "FileUtil"

    private var mAssets: AssetManager? = null

    private var mResources: Resources? = null

    fun init(assets: AssetManager?, resources: Resources?) {
        mAssets = assets
        mResources = resources
    }

    /**
     * Reads internal file from assets.
     *
     * @param name internal file name
     * @return input stream of the file
     * @throws RuntimeException throw if FileUtil functions are called before init
     * @throws RuntimeException throw if internal error occurs while reading
     */

    private fun internalFromAssets(name: String): InputStream? {
        mAssets?.let {
            try {
                // AssetManager.open reports a missing asset as an IOException, which therefore
                // leaves this method as a RuntimeException.
                return it.open(name)
            } catch (e: IOException) {
                throw RuntimeException("Error reading internal file: $e")
            }
        } ?: run {
            throw RuntimeException("FileUtil have not init.")
        }
    }

    /**
     * Reads internal file from res.
     *
     * @param id internal file name id
     * @return input stream of the file
     * @throws RuntimeException throw if FileUtil functions are called before init
     * @throws RuntimeException throw if internal error occurs while reading
     */
    private fun internalFromResources(id: Int): InputStream? {
        mResources?.let {
            try {
                // openRawResource throws Resources.NotFoundException, not IOException, for an
                // unknown id, so that error passes through unwrapped.
                return it.openRawResource(id)
            } catch (e: IOException) {
                throw RuntimeException("Error reading internal file: $e")
            }
        } ?: run {
            throw RuntimeException("FileUtil have not init.")
        }
    }

    fun internalBitmap(filename: String, inPremultiplied: Boolean = true): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // inScaled false decodes at the file's pixel size with no density scaling;
            // inPremultiplied false keeps straight alpha.
            internalFromAssets(filename).use { stream->
                val option = BitmapFactory.Options().apply { inScaled = false }
                option.inPremultiplied = inPremultiplied
                // decodeStream returns null for data it cannot decode; failures from
                // internalFromAssets arrive as RuntimeException and reach the caller.
                bitmap = BitmapFactory.decodeStream(stream, null, option)
            }
        } catch (ex: IOException) {
            Debugger.e(TAG, "loadBitmapFromAssets: $ex")
        }

        return bitmap
    }

    fun readInputStreamFromAssets(filename: String) : InputStream? {
        var ins : InputStream? = null
        try {
            // The returned stream is open and belongs to the caller; any failure here, including a
            // missing init, ends in null.
            ins = internalFromAssets(filename)
        } catch (e: IOException) {
            Debugger.e(TAG, "internal: ")
        }  catch (e: Resources.NotFoundException) {
            Debugger.e(TAG, "Asset not found: $filename,error:$e")
        } catch (t: Throwable){

        }
        return ins
    }

    fun readTextFromAssets(filename: String): String {
        val ret = StringBuilder()
        try {
            // forEachLine closes the reader and the asset stream when it finishes.
            internalFromAssets(filename)?.let { ins ->
                InputStreamReader(ins, Charsets.UTF_8).forEachLine {
                    ret.append(it)
                    ret.append('\n')
                }
            }
        } catch (e: IOException) {
            Debugger.e(TAG, "internal: ")
        } catch (e: Resources.NotFoundException) {
            Debugger.e(TAG, "Asset not found: $filename,error:$e")
        } catch (e: RuntimeException) {
            // A missing asset arrives here as the wrapped RuntimeException and is logged; without
            // init it is rethrown.
            if (mAssets == null) throw e
            Debugger.e(TAG, "Asset not readable: $filename,error:$e")
        }

        return ret.toString()
    }

    fun readTextFromResources(id: Int): String {
        val ret = StringBuilder()
        try {
            internalFromResources(id)?.let { ins ->
                val bufferedReader =
                    BufferedReader(InputStreamReader(ins, Charsets.UTF_8), 8 * 1024)
                // use closes the 8 KB buffered reader and with it the raw resource stream.
                bufferedReader.use {
                    it.forEachLine { line ->
                        ret.append(line)
                        ret.append('\n')
                    }
                }
            }
        } catch (e: IOException) {
            Debugger.e(TAG, "internal: $e")
        } catch (e: Resources.NotFoundException) {
            // The unwrapped not-found error from openRawResource lands here; a missing init still
            // propagates as RuntimeException.
            Debugger.e(TAG, "Resource not found: $id ,error:$e")
        }

        return ret.toString()
    }

}
