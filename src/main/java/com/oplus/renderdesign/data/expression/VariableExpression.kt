/*
 * Holds a mutable float and pushes changes to registered observers, so dependent expressions such
 * as FunctionExpression recompute.
 */
package com.oplus.renderdesign.data.expression

open class VariableExpression(value: Float = 0F) : Expression() {

    private var currentValue = value

    private val observers = ArrayList<IObserver>()

    override val value: Float
        get() = currentValue

    fun observe(observer: IObserver) {
        observers.add(observer)
    }

    /**
     * Equal values notify no one. An observer returning false restores the previous value, but
     * observers later in the list are still called with newValue.
     */
    fun setValue(newValue: Float) {
        val preValue = currentValue
        if (newValue != preValue) {
            currentValue = newValue
            for (observer in observers) {
                if (!observer.onValueChange(preValue, newValue)) {
                    currentValue = preValue
                }
            }
        }
    }

    interface IObserver {
        fun onValueChange(oldValue: Float, newValue: Float): Boolean
    }
}
