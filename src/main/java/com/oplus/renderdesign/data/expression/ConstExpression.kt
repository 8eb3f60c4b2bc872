package com.oplus.renderdesign.data.expression

/** A number fixed at parse time. */
class ConstExpression(override val value: Float) : Expression()
