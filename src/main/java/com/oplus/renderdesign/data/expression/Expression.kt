package com.oplus.renderdesign.data.expression

/** A node of a parsed expression; the empty expression is 0. */
open class Expression {
    open val value: Float
        get() = 0f
}
