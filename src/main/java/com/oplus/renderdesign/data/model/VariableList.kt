package com.oplus.renderdesign.data.model

import com.oplus.renderdesign.data.expression.VariableExpression

/** The variables an expression may name (as "#name"), by name. */
class VariableList {
    private val variables = HashMap<String, VariableExpression>()

    fun put(name: String, variable: VariableExpression) {
        variables[name] = variable
    }

    operator fun get(name: String): VariableExpression? = variables[name]
}
