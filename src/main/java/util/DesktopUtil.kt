package util

import android.app.Activity
import android.content.Intent

/** Home-screen helpers of the home page bridge. */
object DesktopUtil {
    /** Leaves the app for the launcher's home screen; the activity stays in the background. */
    @JvmStatic
    fun backToDesktop(activity: Activity) {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }
}
