/*
 * Maps a function name to a float computed from the values of its argument expressions, mostly by
 * widening to double, calling java.lang.Math and narrowing back. The companion check lists the
 * same fifteen names that evaluate handles, so callers can test a name first.
 */
package com.oplus.renderdesign.data.expression.function

import com.oplus.renderdesign.RenderException
import com.oplus.renderdesign.data.expression.Expression
import com.sdk.effectfundation.math.MathUtils

class CommonFunctionImp : FunctionImp() {
    @Throws(RenderException::class)
    override fun evaluate(args: Array<Expression>, func: String): Float {
        // Each branch reads only the argument indexes it needs, so min and max need at least two
        // arguments and the rest at least one; extra arguments are ignored, and an unlisted name
        // yields 0 rather than an error.
        return when (func) {
            "abs" -> Math.abs(args[0].value)
            "sin" -> Math.sin(args[0].value.toDouble()).toFloat()
            "cos" -> Math.cos(args[0].value.toDouble()).toFloat()
            "tan" -> Math.tan(args[0].value.toDouble()).toFloat()
            "asin" -> Math.asin(args[0].value.toDouble()).toFloat()
            "acos" -> Math.acos(args[0].value.toDouble()).toFloat()
            "atan" -> Math.atan(args[0].value.toDouble()).toFloat()
            "cosh" -> Math.cosh(args[0].value.toDouble()).toFloat()
            "sinh" -> Math.sinh(args[0].value.toDouble()).toFloat()
            "sqrt" -> Math.sqrt(args[0].value.toDouble()).toFloat()
            "max" -> Math.max(args[0].value, args[1].value)
            "min" -> Math.min(args[0].value, args[1].value)
            "round" -> Math.rint(args[0].value.toDouble()).toFloat()
            "floor" -> Math.floor(args[0].value.toDouble()).toFloat()
            "rand" -> MathUtils.random()
            else -> 0f
        }
    }

    companion object {
        /**
         * check if support common Function
         */
        fun supportCommonFunction(func: String): Boolean {
            // Exact match against one name in the comma-separated list.
            return "sin,cos,tan,asin,acos,atan,sinh,cosh,sqrt,abs,min,max,round,floor,rand".split(",").contains(func)
        }
    }
}
