package com.oplus.renderdesign.data.expression.function

import com.oplus.renderdesign.data.expression.Expression

/** Evaluates the named function `func` over its arguments. */
abstract class FunctionImp {
    abstract fun evaluate(args: Array<Expression>, func: String): Float
}
