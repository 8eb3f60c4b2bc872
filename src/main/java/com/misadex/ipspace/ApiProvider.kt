/*
 * Resolves string route names to ModuleApi implementations for EnvConfigFinder lookups. Push,
 * video ad, IPC server, IPC client and phone account APIs are created on first request inside a
 * lock with a second null check, then reused. Wallpaper, pendant and bathmos providers are created
 * once with the provider itself. Pay, receiver, support, theme-store and env-config routes return
 * a fresh object on every call.
 */
package com.misadex.ipspace

import android.content.Context
import app.config2.EnvConfigFinder
import app.receiver.ReceiverInitializer
import ad.load.VideoAdService
import com.misadex.ipspace.ad.mengbao.model.MengbaoAdApi
import com.misadex.ipspace.ipc.client.IpcClientApi
import com.misadex.ipspace.ipc.server.IpcServerApi
import com.misadex.ipspace.login.PhoneAccountApi
import com.misadex.ipspace.pd.PendantApi
import com.misadex.ipspace.wallpaper.WallpaperApi
import com.misadex.push.PushApi
import com.wx.desktop.core.util.ContextUtil
import com.wx.support.SupportProvider
import com.wx.desktop.bathmos.BathmosApiProvider
import envconfig.EnvConfigModule
import common.ModuleApi

open class ApiProvider(private val context: Context) : EnvConfigFinder {
    private var mengbaoAdApi: VideoAdService? = null
    private var ipcServerApi: IpcServerApi? = null
    private var ipcClientApi: IpcClientApi? = null
    private var phoneAccountApi: PhoneAccountApi? = null
    private var pushApi: PushApi? = null

    /**
     * Built eagerly when the provider is constructed, so ContextUtil must already hold a context
     * at that point; every wallpaper request then gets this same instance.
     */
    private var wallpaperApi: WallpaperApi = WallpaperApi(ContextUtil.getContext())

    private var pendantApi: PendantApi = PendantApi(ContextUtil.getContext())

    /**
     * Also created once per provider and returned unchanged for each bathmos request.
     */
    private var bathmosProvider = BathmosApiProvider()
    override fun getProvider(name: String): ModuleApi? {
        when (name) {
            "/domestic/push" -> {
                if (pushApi == null) {
                    // Locks on the interned route literal, so any other code synchronizing on the
                    // same literal shares this lock; the inner null check means threads that lose
                    // the race reuse the instance the first one created.
                    synchronized("/domestic/push") {
                        if (pushApi == null) {
                            pushApi = PushApi()
                        }
                    }
                }
                return pushApi
            }

            "/third/mengbao_video_ad" -> {
                if (mengbaoAdApi == null) {
                    synchronized("/third/mengbao_video_ad") {
                        if (mengbaoAdApi == null) {
                            mengbaoAdApi = MengbaoAdApi(ContextUtil.getContext())
                        }
                    }
                }
                return mengbaoAdApi
            }

            "/ipc_server/ipc_server_provider" -> {
                if (ipcServerApi == null) {
                    synchronized("/ipc_server/ipc_server_provider") {
                        if (ipcServerApi == null) {
                            ipcServerApi = IpcServerApi(ContextUtil.getContext())
                        }
                    }
                }
                return ipcServerApi
            }

            "/ipc_client/ipc_client_provider" -> {
                if (ipcClientApi == null) {
                    synchronized("/ipc_client/ipc_client_provider") {
                        if (ipcClientApi == null) {
                            ipcClientApi = IpcClientApi()
                            // init runs with the global context inside the lock, right after
                            // construction, before this branch returns the client.
                            ipcClientApi!!.init(ContextUtil.getContext())
                        }
                    }
                }
                return ipcClientApi
            }

            "/domestic/pay" -> {
                // No caching: each call builds a new pay API, unlike the lazily kept routes above.
                return DomesticPayApi()
            }

            "/open/open_provider" -> {
                return ReceiverInitializer()
            }
            "/support/support_provider" -> {
                return SupportProvider()
            }

            "/wallpaper/wallpaper_provider" -> {
                return wallpaperApi
            }

            "/pendant/pendant_provider" -> {
                return pendantApi
            }

            "/third/account_provider" -> {
                if (phoneAccountApi == null) {
                    synchronized("/third/account_provider") {
                        if (phoneAccountApi == null) {
                            phoneAccountApi = PhoneAccountApi(ContextUtil.getContext())
                        }
                    }
                }
                return phoneAccountApi
            }

            "/bathmos/bathmos_provider" -> {
                return bathmosProvider
            }

            "/diff/api" -> {
                // Also a new instance per call.
                return com.heytap.widget.desktop.diff.impl.ThemeStorePlugin()
            }
            "/env/envConfigModule" -> {
                return EnvConfigModule()
            }
        }
        // Any name not matched above, including an empty string, gives null.
        return null
    }
}
