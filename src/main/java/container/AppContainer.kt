package container

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.wx.desktop.core.util.ContextUtil
import provider.SilentDownloader
import java.lang.ref.WeakReference

/**
 * What the main process holds around the home screen: a weak reference to the home activity,
 * opening it, and the common (role/festival) resource manager.
 */
class AppContainer private constructor() {

    private var bathmosActivityRef: WeakReference<Activity>? = null

    /** The home part's SilentDownloadManager, made on first use (looked up by name: the home part builds after this one). */
    private val resManager: SilentDownloader by lazy {
        Class.forName(RES_MANAGER).getDeclaredConstructor().newInstance() as SilentDownloader
    }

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

    fun homeActivityName(): String = HOME_ACTIVITY

    /** Opens the home screen with the referer (the extras NewBathMosActivity reads); flag 0 adds no intent flags. */
    fun openPage(context: Context, referer: String, isLaunchByOtherApp: Boolean, flag: Int) {
        val intent = Intent().setClassName(context, HOME_ACTIVITY)
        intent.putExtra("referer", referer)
        intent.putExtra("isLaunchByOtherApp", isLaunchByOtherApp)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (flag != 0) intent.addFlags(flag)
        context.startActivity(intent)
    }

    fun commonResManager(): SilentDownloader = resManager

    /**
     * The deep link the pendant opens from the lock screen: DeepLinkActivity's "/interaction" path, which
     * reads the referer query parameter and opens the home screen with it. The scheme is the app's package.
     */
    fun buildDeepLink(referer: String?): String =
        android.net.Uri.Builder().scheme(ContextUtil.getContext().packageName).authority("open")
            .path("/interaction").appendQueryParameter("referer", referer.orEmpty()).build().toString()

    companion object {
        private const val HOME_ACTIVITY = "com.wx.desktop.bathmos.ui.NewBathMosActivity"
        private const val RES_MANAGER = "com.wx.desktop.bathmos.logic.SilentDownloadManager"
        private val instance = AppContainer()

        @JvmStatic
        fun get(): AppContainer = instance
    }
}
