/*
 * Evaluates comparison, conditional and clamp functions over the values of argument expressions.
 * Comparisons return 1.0 for true and 0.0 for false, so their results can feed further arithmetic
 * or serve as ifelse conditions. Unlike the common functions, an unknown name throws
 * RenderException.
 */
package com.oplus.renderdesign.data.expression.function

import com.oplus.renderdesign.RenderException
import com.oplus.renderdesign.data.expression.Expression
import com.sdk.effectfundation.math.MathUtils

class CustomFunctionImp : FunctionImp() {
    @Throws(RenderException::class)
    override fun evaluate(args: Array<Expression>, func: String): Float {
        return when (func) {
            "eq" -> {
                if (args[0].value == args[1].value) 1.0f else 0.0f
            }

            "ne" -> {
                if (args[0].value != args[1].value) 1.0f else 0.0f
            }

            "ge" -> {
                if (args[0].value >= args[1].value) 1.0f else 0.0f
            }

            "gt" -> {
                if (args[0].value > args[1].value) 1.0f else 0.0f
            }

            "le" -> {
                if (args[0].value <= args[1].value) 1.0f else 0.0f
            }

            "lt" -> {
                if (args[0].value < args[1].value) 1.0f else 0.0f
            }

            "ifelse" -> {
                // Arguments must be condition/value pairs plus one trailing fallback, so the count
                // has to be odd; four arguments are rejected here.
                if (args.size % 2 == 0) {
                    throw RenderException("function $func with Illegal arg")
                }
                // the last argument is the fallback when no condition is positive
                var result = args[args.size - 1].value
                // Conditions sit at even indexes and count as true only when above zero, and the
                // first true one wins. For (0, 5, 2, 7, 9), 0 fails and 2 passes, giving 7; for
                // (0, 5, 9) no condition passes, giving 9.
                for (i in 0 until args.size / 2) {
                    if (args[i * 2].value > 0) {
                        result = args[i * 2 + 1].value
                        break
                    }
                }
                result
            }

            "clamp" -> {
                MathUtils.clamp(args[0].value, args[1].value, args[2].value)
            }

            else -> {
                throw RenderException("exp $func not supported")
            }
        }
    }

    companion object {
        /**
         *check if support custom Function
         */
        fun supportFunction(func: String): Boolean {
            // Exact match against the listed names; spaces in the list are trimmed.
            return "eq, ne, ge, gt, le, lt, ifelse,clamp".split(",").map { it.trim() }.contains(func)
        }
    }
}
