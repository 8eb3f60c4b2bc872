package container

import android.app.Activity
import android.content.Context
import com.wx.desktop.bathmos.logic.SilentDownloadManager
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import com.wx.desktop.core.util.ContextUtil
import java.lang.ref.WeakReference

/**
 * What the main process holds around the home screen: a weak reference to the home activity,
 * opening it, and the common (role/festival) resource manager.
 */
class AppContainer private constructor() {

    private var bathmosActivityRef: WeakReference<Activity>? = null

    private val resManager: SilentDownloadManager by lazy { SilentDownloadManager() }

    fun setBathmosActivityRef(ref: WeakReference<Activity>) {
        bathmosActivityRef = ref
    }

    fun onBathmosActivityDestroyed() {
        bathmosActivityRef = null
    }

    /** True while the home activity is alive (created and not yet destroyed). */
    fun isReady(): Boolean = bathmosActivityRef?.get() != null

    /** The home screen's visibility as the app actor (id 2) records it. */
    fun isBathmosVisible(): Boolean = ContextUtil.getApp().getAppApi().isBathmosVisible

    /** Records with the app actor whether the home screen is showing (true on resume, false on stop). */
    fun updateAppBackground(visible: Boolean) {
        ContextUtil.getApp().getAppApi().handleBathmosVisible(visible)
    }

    fun homeActivityName(): String = NewBathMosActivity::class.java.name

    /** Opens the home screen with the referer; flag 0 adds no intent flags. */
    fun openPage(context: Context, referer: String, isLaunchByOtherApp: Boolean, flag: Int) {
        NewBathMosActivity.start(context, referer, isLaunchByOtherApp, flag)
    }

    fun commonResManager(): SilentDownloadManager = resManager

    companion object {
        private val instance = AppContainer()

        @JvmStatic
        fun get(): AppContainer = instance
    }
}
