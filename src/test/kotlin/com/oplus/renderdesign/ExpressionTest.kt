/*
 * Parses strings with ExpressionFactory.parseExpression against a VariableList and reads the value
 * of the expression it returns. Constant sums fold to numbers, variable references stay live so a
 * later setValue changes the result, and bad input throws RenderException.
 */
package com.oplus.renderdesign

import com.oplus.renderdesign.data.expression.ExpressionFactory
import com.oplus.renderdesign.data.expression.VariableExpression
import com.oplus.renderdesign.data.model.VariableList
import org.junit.Assert.assertEquals
import org.junit.Test

class ExpressionTest {

    @Test
    fun constantsFoldWithOperatorPrecedenceAndFunctions() {
        val vars = VariableList()
        assertEquals(7f, ExpressionFactory.parseExpression("1+2*3", vars).value, 0f)
        // Subtraction is left-associative: (8-3)-2 gives 3, where 8-(3-2) would give 7.
        assertEquals(3f, ExpressionFactory.parseExpression("8-3-2", vars).value, 0f)
        // A minus straight after an operator is read as a sign, so this is 2 times -3.
        assertEquals(-6f, ExpressionFactory.parseExpression("2*-3", vars).value, 0f)
        assertEquals(5f, ExpressionFactory.parseExpression("max(2,(1+4))", vars).value, 0f)
        // A non-zero first argument selects the second argument, 1, over the third.
        assertEquals(1f, ExpressionFactory.parseExpression("ifelse(1,1,0)", vars).value, 0f)
    }

    @Test
    fun unaryMinusNegatesBracketsAndVariables() {
        val a = VariableExpression(2f)
        val vars = VariableList().apply { put("a", a) }
        assertEquals(-3f, ExpressionFactory.parseExpression("-(1+2)", vars).value, 0f)
        // The negation is parsed while a is 2 and is read only after a becomes 5, so it must
        // follow the variable.
        val negated = ExpressionFactory.parseExpression("-#a", vars)
        a.setValue(5f)
        assertEquals(-5f, negated.value, 0f)
    }

    @Test
    fun variablesRecalculateWhenTheyChange() {
        val a = VariableExpression(2f)
        val vars = VariableList().apply { put("a", a) }
        val product = ExpressionFactory.parseExpression("#a*10", vars)
        val function = ExpressionFactory.parseExpression("max(#a,3)", vars)
        // Before any change max(2,3) is 3; after a becomes 5 both expressions recompute, to 5*10
        // and max(5,3).
        assertEquals(3f, function.value, 0f)
        a.setValue(5f)
        assertEquals(50f, product.value, 0f)
        assertEquals(5f, function.value, 0f)
    }

    @Test
    fun variableWithConstantHasItsValueBeforeAnyChange() {
        val vars = VariableList().apply { put("a", VariableExpression(2f)) }
        assertEquals(3f, ExpressionFactory.parseExpression("#a+1", vars).value, 0f)
    }

    @Test(expected = RenderException::class)
    fun unknownVariableFails() {
        // A # reference to a name not in the list fails at parse time, not at evaluation.
        ExpressionFactory.parseExpression("#missing+1", VariableList())
    }

    @Test(expected = RenderException::class)
    fun danglingOperatorFails() {
        // An operator with no right operand is rejected.
        ExpressionFactory.parseExpression("1+", VariableList())
    }
}
