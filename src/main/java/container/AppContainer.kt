package container

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.wx.desktop.core.util.ContextUtil
import java.lang.ref.WeakReference

/**
 * What the main process holds around the home screen: a weak reference to the home activity,
 * opening it.
 */
class AppContainer private constructor() {

    private var bathmosActivityRef: WeakReference<Activity>? = null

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

    companion object {
        private const val HOME_ACTIVITY = "com.wx.desktop.bathmos.ui.NewBathMosActivity"
        private val instance = AppContainer()

        @JvmStatic
        fun get(): AppContainer = instance
    }
}
