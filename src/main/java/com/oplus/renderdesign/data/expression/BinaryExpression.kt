/*
 * Holds the float result of applying one of five arithmetic operators to two operand expressions,
 * and publishes it through setValue so its own observers see each new result. Operands that are
 * not VariableExpression never trigger a recalculation and are simply read again whenever the
 * other operand changes.
 */
package com.oplus.renderdesign.data.expression

import com.oplus.renderdesign.RenderException

/**
 * Subscribes to both operands and recalculates whenever either one changes. init subscribes
 * and computes the initial value.
 */
class BinaryExpression(private val exp1: Expression, private val exp2: Expression, private val ope: String) :
    VariableExpression(), VariableExpression.IObserver {

    init {
        if (exp1 is VariableExpression) {
            exp1.observe(this)
        }
        if (exp2 is VariableExpression) {
            exp2.observe(this)
        }
        reCalculate()
    }

    companion object {

        /**
         * Substring test on the operator list: "*" passes and "^" fails.
         */
        fun isSupportOpeType(ope: String): Boolean {
            return "+-*/%".contains(ope)
        }

        /**
         * 计算函数
         * @param value1 参数1
         * @param value2 参数2
         * @param ope 计算符号
         * */
        fun calculate(value1: Float, value2: Float, ope: String): Float {
            // An unknown operator yields 0f, while a zero divisor follows float rules, so 1f/0f
            // gives Infinity and 1f%0f gives NaN.
            return when (ope) {
                "+" -> value1 + value2
                "-" -> value1 - value2
                "*" -> value1 * value2
                "/" -> value1 / value2
                "%" -> value1 % value2
                else -> 0f
            }
        }
    }

    @Throws(RenderException::class)
    override fun onValueChange(newValue: Float, oldValue: Float): Boolean {
        reCalculate()
        return true
    }

    @Throws(RenderException::class)
    private fun reCalculate() {
        // With operands 7 and 2 and "%", the stored value becomes 1.
        setValue(calculate(exp1.value, exp2.value, ope))
    }
}
