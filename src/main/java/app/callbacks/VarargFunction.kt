/*
 * Lets a callback take any number of untyped arguments through one invoke.
 */
package app.callbacks

import kotlin.jvm.internal.FunctionBase

interface VarargFunction<R> : Function<R>, FunctionBase<R> {
    operator fun invoke(vararg args: Any?): R
}
