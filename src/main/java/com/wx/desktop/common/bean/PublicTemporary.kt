/*
 * Scans each subdirectory of the app's external "publicTemporary" folder and deletes any whose
 * resourceConfig is missing, empty, unparseable or past its deadline. It then writes the surviving
 * configs as a JSON array into publicTemporary.json. updateConfig is the entry point; it runs
 * under the instance lock and logs any failure instead of throwing. A process event is sent when
 * the index file is first created, or when a surviving resource has an id not in the old index or
 * a higher version than it had there.
 */
package com.wx.desktop.common.bean

import app.datastore.SendEventHelper
import app.util.FileUtils
import com.wx.desktop.core.util.ContextUtil
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONStringer
import logging.Logger3

class PublicTemporary {
    companion object {
        fun getFileAbsolutePath(endPath: String): String {
            // Returns an empty string when the external files directory is unavailable, so callers
            // get a blank path.
            val rootPath = ContextUtil.getApplication().getExternalFilesDir(null)?.absolutePath ?: return ""
            // A separator is added only when endPath lacks a leading one, e.g. root "/r" with "a"
            // or "/a" both give "/r/a".
            return if (endPath.startsWith("/")) { "$rootPath$endPath" } else { "$rootPath${File.separator}$endPath" }
        }

        @JvmStatic
        fun getPublicTemporaryDirPath(): String {
            return getFileAbsolutePath("publicTemporary")
        }

        @JvmStatic
        fun getPublicTemporaryFilePath(): String {
            return getFileAbsolutePath("publicTemporary${File.separator}publicTemporary.json")
        }
    }

    private fun isResourceCreate(
        pendingResourceList: List<JSONObject>,
        availableResourceNameList: List<Pair<String, Long>>
    ): Boolean {
        val availableIdList = availableResourceNameList.map { it.first }
        val dirResourceNameList = pendingResourceList.map { it.optString("resourceId") }
        // These are ids present in the pending configs but absent from the old index; minus drops
        // every match, so duplicate ids don't matter.
        val diff = dirResourceNameList.minus(availableIdList)
        return diff.isNotEmpty()
    }

    private fun isResourceUpdate(
        pendingResourceList: List<JSONObject>,
        availableResourceNameList: List<Pair<String, Long>>
    ): Boolean {
        val dirResourceNameList = pendingResourceList.map {
            it.optString("resourceId") to it.optLong("resourceVersion")
        }

        for (dirPair in dirResourceNameList) {
            val dirResourceVersion = dirPair.second
            val availablePair = availableResourceNameList.firstOrNull { it.first == dirPair.first }
            // An id absent from the old index counts as version -1, so any pending version of 0 or
            // more (a missing resourceVersion reads as 0) is treated as newer.
            val availableResourceVersion = availablePair?.second ?: -1L
            if (dirResourceVersion > availableResourceVersion) {
                return true
            }
        }
        return false
    }

    private fun notifyResourceObserver() {
        SendEventHelper.sendProcessEvent("PUBLIC_TEMPORARY_RESOURCE_CHANGED")
    }

    private fun realUpdateConfig() {
        val baseDir = File(getFileAbsolutePath("publicTemporary"))
        val newConfigFile = File(baseDir, "publicTemporary.json")
        val pendingResourceList = ArrayList<JSONObject>()

        // Only directories are visited, so the index file itself is skipped; if baseDir does not
        // exist, listFiles gives null, nothing is scanned and the pending list stays empty.
        baseDir.listFiles { file ->
            file?.isDirectory ?: false
        }?.forEach { dirFile ->
            val configFile = File(dirFile, "resourceConfig")
            //如果配置文件都不存在，删除资源
            if (!configFile.exists()) {
                Logger3.e(
                    "PublicTemporary",
                    "删除文件" + dirFile.name + "," +
                        "reason:配置文件不存在"
                )
                dirFile.deleteRecursively()
                return@forEach
            }
            val json = FileUtils.readText(configFile.absolutePath)
            //如果配置文件里面什么都没有，删除资源
            if (json.isEmpty()) {
                Logger3.w(
                    "PublicTemporary",
                    "删除文件${dirFile.name}, reason:配置文件里面什么都没有"
                )
                dirFile.deleteRecursively()
                return@forEach
            }
            val config = kotlin.runCatching { JSONObject(json) }.getOrElse {
                Logger3.e(
                    "PublicTemporary",
                    "删除文件${dirFile.name}, reason:配置文件解析出错，删除文件重新下载，这种一般都是用户手动更改了配置导出出错"
                )
                dirFile.deleteRecursively()
                return@forEach
            }

            //如果过期了，删除
            val deadline = config.optLong("deadline")
            val currentTimeMillis = System.currentTimeMillis()
            // A config without a deadline reads as 0 and is therefore always deleted as expired.
            if (currentTimeMillis > deadline) {
                Logger3.w(
                    "PublicTemporary",
                    "删除文件" + dirFile.name + "," +
                        "reason:文件过期删除,deadline:$deadline,currentTime:$currentTimeMillis"
                )
                dirFile.deleteRecursively()
                return@forEach
            }

            pendingResourceList.add(config)
        }

        updatePublicTemporaryConfigFile(pendingResourceList, newConfigFile)
    }

    private fun updatePublicTemporaryConfigFile(
        pendingResourceList: List<JSONObject>,
        file: File
    ) {
        //pendingResourceList不是空，文件又不存在，新建文件
        if (pendingResourceList.isNotEmpty() && !file.exists()) {
            val sync = JSONArray()
            pendingResourceList.forEach {
                sync.put(it)
            }
            // A freshly created index always notifies, whatever the resource versions are.
            file.writeText(sync.toString())
            notifyResourceObserver()
            //pendingResourceList是空，文件又存在的时候，删除文件
        } else if (pendingResourceList.isEmpty() && file.exists()) {
            // Removing the last resource deletes the index without sending an event.
            file.delete()
            //pendingResourceList不是空，文件也存在，对文件进行对比并更新
        } else if (pendingResourceList.isNotEmpty() && file.exists()) {
            val dirContent = kotlin.runCatching {
                JSONArray(FileUtils.readText(file.absolutePath))
            }.getOrElse {
                Logger3.e(
                    "PublicTemporary",
                    "格式不正确，解析json出错",
                    it
                )
                // On an unparseable index the method returns before rewriting, leaving the old
                // file in place and sending no event.
                return
            }
            val availableResourceNameList = ArrayList<Pair<String, Long>>()
            for (i in 0 until dirContent.length()) {
                val item = dirContent.getJSONObject(i)
                if (item.has("resourceId")) {
                    availableResourceNameList.add(item.optString("resourceId") to item.optLong("resourceVersion"))
                }
            }

            // The index is overwritten here, but the comparison below still uses the old contents
            // already copied into availableResourceNameList.
            JSONStringer().let {
                it.array()
                pendingResourceList.forEach { value ->
                    it.value(value)
                }
                it.endArray()
                file.writeText(it.toString())
            }
            //先判断文件夹里面是不是多出来资源了，再判断文件夹里的资源是不是换版本
            if (isResourceCreate(pendingResourceList, availableResourceNameList) ||
                isResourceUpdate(pendingResourceList, availableResourceNameList)
            ) {
                // For example, old index a@1 and pending a@2 triggers an update; resources that
                // only disappeared do not trigger an event.
                notifyResourceObserver()
            }
        }
    }

    /**
     * Holding the instance lock keeps concurrent calls from interleaving directory deletes and
     * index writes.
     */
    @Synchronized
    fun updateConfig() {
        Logger3.i("PublicTemporary", "updateConfig() called")
        // Any exception from the scan or file writes is logged here and not rethrown.
        runCatching {
            realUpdateConfig()
        }.getOrElse {
            Logger3.e("PublicTemporary", "updateConfig: ", it)
        }
    }
}
