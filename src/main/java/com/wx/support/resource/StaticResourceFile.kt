/*
 * Gives a ResourceFile the name ip_space_res, stored under the downloader root's public/res
 * directory.
 */
package com.wx.support.resource

import nc.ResDownloader
import java.io.File

class StaticResourceFile : ResourceFile() {

    /**
     * Resolved once on first getDir call; later calls return the same File.
     */
    private val resFile by lazy {
        val publicDir = File("${ResDownloader.getRootDir()}${File.separator}public")
        val targetDir = File(publicDir, "res")
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        targetDir
    }

    override fun getDir(): File {
        return resFile
    }

    override fun getName(): String {
        return "ip_space_res"
    }
}
