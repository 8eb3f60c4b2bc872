/*
 * Starts a configuration from k_2.O.i(context) and sets an ImageFetcherFactory wrapping the
 * supplied OkHttp client.
 */
package app.imageconfig

import android.content.Context
import com.facebook.imagepipeline.core.k_2
import okhttp3.OkHttpClient

object ImageConfigFactory {
    @JvmStatic
    fun createImageConfig(context: Context, okHttpClient: OkHttpClient): k_2.a_2 {
        return k_2.O.i(context).R(ImageFetcherFactory(okHttpClient))
    }
}
