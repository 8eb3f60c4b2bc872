// Stand-in for the webpro library's context holder (z2.ContextInitializer): keeps the application context.
package z2

import android.content.Context

object ContextInitializer {
    @JvmStatic
    var context: Context? = null
        private set

    @JvmStatic
    fun initContext(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
