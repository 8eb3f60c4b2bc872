/*
 * Gives a ResourceFile the name ip_space_config, stored under the downloader root's public/config
 * directory.
 */
package com.wx.support.resource

import nc.ResDownloader
import java.io.File

class PublicConfigResourceFile : ResourceFile() {

    /**
     * Built on first getDir call and reused afterwards; the directory is created only if absent.
     */
    private val publicConfigFileDir by lazy {
        val publicDir = File("${ResDownloader.getRootDir()}${File.separator}public")
        val targetDir = File(publicDir, "config")
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        targetDir
    }

    override fun getDir(): File {
        return publicConfigFileDir
    }

    override fun getName(): String {
        return "ip_space_config"
    }
}
