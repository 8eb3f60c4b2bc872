// Stand-in for the theme-store plugin SDK (s4.ThemeResource): the wallpaper resource a theme hands out.
package s4

import android.content.ComponentName
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher

interface ThemeResource {
    fun openPicker(launcher: ActivityResultLauncher<Intent>)
    fun setWallpaper(index: Int, callback: Callback<ComponentName>)
    fun resetWallpaper(callback: Callback<String>)
    fun onIndexChanged(index: Int)
}
