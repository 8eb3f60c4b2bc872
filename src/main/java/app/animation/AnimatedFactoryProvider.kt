/*
 * Lazily builds one animated-image factory by loading its implementation class by name through
 * reflection. The first successful construction is cached in sImpl and sets sInited. After that,
 * every call returns the cached instance and ignores its arguments. A failed attempt leaves
 * sInited false, so the next call tries again.
 */
package app.animation

import com.facebook.imagepipeline.animated.factory.AnimatedFactory
import com.facebook.imagepipeline.cache.n_2
import com.facebook.imagepipeline.core.f_2
import s2.e_2
import x2.d_2
import java.util.concurrent.ExecutorService

object AnimatedFactoryProvider {

    /**
     * Holds the cached factory, and stays null until a constructor call succeeds.
     */
    private var sImpl: AnimatedFactory? = null

    private var sInited : Boolean = false

    // Created reflectively; stays null while the implementation class cannot be loaded
    @JvmStatic
    fun createAnimatedFactory(imagePools: e_2?, poolFactory: f_2?, betaBitmapCache: n_2<j1.a_2, d_2>?,
                              animatedFlag: Boolean, webpErrorFlag: Boolean, value: Int,
                              scheduledExecutorService: ExecutorService?
    ): AnimatedFactory? {
        if (!sInited) {
            try {
                val factoryName = "com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl"
                val cls = Class.forName(factoryName)
                val c =
                    cls.getConstructor(
                        e_2::class.java,
                        f_2::class.java,
                        n_2::class.java,
                        Boolean::class.javaPrimitiveType,
                        Boolean::class.javaPrimitiveType,
                        Integer.TYPE,
                        m1.d_2::class.java
                    )
                // The arguments are passed in the same order as the parameter types looked up
                // above.
                sImpl = c.newInstance(
                    imagePools,
                    poolFactory,
                    betaBitmapCache,
                    animatedFlag,
                    webpErrorFlag,
                    value,
                    scheduledExecutorService
                ) as AnimatedFactory
            } catch (t: Throwable) {
            }
            // Only a non-null result marks initialisation done, so a failure is retried on each
            // call.
            if (sImpl != null) sInited = true
        }
        return sImpl
    }



}
