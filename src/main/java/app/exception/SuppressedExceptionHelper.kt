/*
 * The file-level suppression lets this code reach Kotlin's internal FallbackThreadLocalRandom,
 * which defaultRandom returns as a new instance on each call. The Throwable methods are found by
 * reflection once, when the nested object is first touched, so addSuppressedSafely does nothing on
 * a runtime without addSuppressed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.exception

import java.lang.reflect.Method
import kotlin.random.FallbackThreadLocalRandom
import kotlin.random.Random

open class SuppressedExceptionHelper {
    // Methods of Throwable looked up by reflection, null where the runtime lacks them
    private object ThrowableMethods {
        val addSuppressedMethod: Method?
        val getSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod =
                methods.firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
            getSuppressedMethod = methods.firstOrNull { it.name == "getSuppressed" }
        }
    }

    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // If addSuppressed itself throws, for example on self-suppression, Method.invoke rethrows
        // it wrapped in InvocationTargetException.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun defaultRandom(): Random {
        return FallbackThreadLocalRandom()
    }
}
