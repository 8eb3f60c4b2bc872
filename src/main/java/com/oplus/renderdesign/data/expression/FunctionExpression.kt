/*
 * Holds the result of a function call that has variable arguments. It subscribes to each
 * VariableExpression argument, so any change recomputes the result and passes it on to this
 * expression's own observers.
 */
package com.oplus.renderdesign.data.expression

import com.oplus.renderdesign.data.expression.function.FunctionImp

open class FunctionExpression(
    private val arguments: Array<Expression>,
    private val func: String,
    private val funcImp: FunctionImp
) : VariableExpression(), VariableExpression.IObserver {

    /**
     * True until the first computation, so a read before invokeFunction still evaluates.
     */
    private var invalid: Boolean = true

    override val value: Float
        get() {
            if (invalid) {
                invokeFunction()
            }
            return super.value
        }


    init {
        arguments.forEach {
            if (it is VariableExpression) {
                it.observe(this)
            }
        }
    }


    fun invokeFunction() {
        val value = funcImp.evaluate(arguments, func)
        setValue(value)
        invalid = false
    }

    override fun onValueChange(oldValue: Float, newValue: Float): Boolean {
        invokeFunction()
        return true
    }
}
