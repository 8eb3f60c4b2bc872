package router

import common.ModuleApi
import com.wx.desktop.core.util.ContextUtil

/**
 * Looks modules up by route through the app context's finder (ApiProvider).
 */
class Router private constructor() {

    /** The lookup of the route, made when invoked. */
    fun getService(path: String): () -> ModuleApi? = { navigation(path) }

    fun build(path: String): Postcard = Postcard(path)

    inner class Postcard(private val path: String) {
        fun navigation(): ModuleApi? = navigation(path)
    }

    private fun navigation(path: String): ModuleApi? = ContextUtil.getApp().getFinder().getProvider(path)

    companion object {
        private val instance = Router()

        @JvmStatic
        fun getInstance(): Router = instance
    }
}
