/*
 * Decides from a ping response whether to download the config and static resource bundles, and
 * reports each finished download through notify. onGetPingData exits early while a tracked
 * download is still live, then runs both bundles through processConfigFileResource. The static
 * path only wraps notify so it reports RES instead of CONFIG. A bundle is skipped when its md5 or
 * url is empty, when its state says it was already updated, or when the local file is not expired;
 * otherwise its download subscription joins the shared list.
 */
package com.wx.support.resource

import io.reactivex.android.schedulers.AndroidSchedulers
import android.text.TextUtils
import com.wx.desktop.core.httpapi.model.PingResponse
import io.reactivex.disposables.Disposable
import logging.Logger3

class StaticResourceManager {

    companion object {
        // 正在进行的下载任务
        private val disposables = mutableListOf<Disposable>()

        @JvmStatic
        fun onGetPingData(pingData: PingResponse, notify: (ResourceType) -> Unit) {
            Logger3.instance.info("StaticResourceManager",
                "configmd5：${pingData.configMd5}" +
                        "resmd5：${pingData.resMd5}" +
                        "configurl：${pingData.configVersionUrl}" +
                        "resUrl：${pingData.resVersionUrl}")
            // Entries whose isDisposed is true are dropped first. For example, with two tasks of
            // which one is disposed, size becomes 1 and both bundles are skipped.
            if (disposables.size > 0) {
                // 移除已结束的任务
                disposables.removeAll { it.isDisposed }

                val size = disposables.size
                if (size > 0) {
                    Logger3.instance.info("StaticResourceManager", "目前正在下载资源文件，退出接下来的逻辑$size")
                    return
                }
            }
            // 处理配置文件
            processConfigFileResource(ConfigUpdateState(),
                pingData.configMd5,
                pingData.configVersionUrl,
                PublicConfigResourceFile(),
                notify)


            // 处理静态资源文件
            processStaticFileResource(ResourceUpdateState(),
                pingData.resMd5,
                pingData.resVersionUrl,
                StaticResourceFile(),
                notify)
        }

        private fun processConfigFileResource(state: ResourceUpdateState,
                                              md5: String?,
                                              url: String?,
                                              resource: ResourceFile,
                                              notify: (ResourceType) -> Unit) {
            Logger3.instance.info("StaticResourceManager",
                "processConfigFileResource() called with: " +
                        "resourceTimeFrequency = $state, " +
                        "serverFileMd5 = $md5, " +
                        "serverFileUrl = $url")
            // An empty or null value returns only from this bundle, so onGetPingData still goes on
            // to the next bundle.
            if (TextUtils.isEmpty(md5)) {
                Logger3.instance.info("StaticResourceManager", "serverFilemd5 is null")
                return
            }
            if (TextUtils.isEmpty(url)) {
                Logger3.instance.info("StaticResourceManager", "serverFileUrl is null")
                return
            }

            // 判断之前有没有更新过
            if (state.hasUpdated()) {
                Logger3.instance.info("StaticResourceManager", "已经更新过一次不用更新了")
                return
            }

            // 检查本地文件是否过期
            if (!resource.isExpired(md5!!)) {
                Logger3.instance.info("StaticResourceManager", "文件未过期，无需更新下载文件")
                // Marked updated so that later pings skip the expiry check for this bundle.
                state.markUpdated()
                return
            }

            // The state goes to download, and results are observed on the main thread, so notify
            // runs there once per emitted item; errors are only printed.
            disposables.add(resource.download(url!!, md5, state)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    notify.invoke(ResourceType.CONFIG)
                }, { e: Throwable ->
                    e.printStackTrace()
                }, {
                    Logger3.instance.info("StaticResourceManager", "complete action")
                }))
        }


        private fun processStaticFileResource(state: ResourceUpdateState,
                                              md5: String?,
                                              url: String?,
                                              resource: ResourceFile,
                                              notify: (ResourceType) -> Unit) {
            // The shared logic is reused unchanged; only the reported type becomes RES.
            processConfigFileResource(state, md5, url, resource) {
                notify(ResourceType.RES)
            }
        }
    }
}
