/*
 * Parses an infix arithmetic string into an Expression tree, folding every sub-tree without a
 * variable into one ConstExpression at parse time. A Tokenizer walks the trimmed text and yields
 * numbers, "PI", "#name" variables, function names, operators and whole top-level bracket
 * contents. parseExpression feeds these tokens into an operand stack and an operator stack,
 * reducing by priority as each operator arrives. Bracket contents are parsed recursively, and a
 * bracket that follows a function name is split into arguments by parseFuncExpression. Unknown
 * variables, misplaced operators and unbalanced brackets raise RenderException.
 */
package com.oplus.renderdesign.data.expression

import com.oplus.renderdesign.RenderException
import com.oplus.renderdesign.data.model.VariableList
import java.util.Stack

object ExpressionFactory {

    private val TAG = ExpressionFactory::class.java.simpleName

    private val sOperatorsPriority = arrayOf(
        "+-",
        "*/%"
    )

    /**
     * Returns -1 for any string found in no group, which ranks it below both groups; the match is
     * a substring test against each group.
     */
    private fun getPriority(op: String): Int {
        for (i in IntRange(0, sOperatorsPriority.size - 1)) {
            if (sOperatorsPriority[i].contains(op)) {
                return i
            }
        }
        return -1
    }

    /**
     * A result of zero or less means op1 binds no tighter than op2; for example "+" against "*"
     * gives 0 - 1 = -1.
     */
    private fun cmpOpePri(op1: String, op2: String): Int {
        return getPriority(op1) - getPriority(op2)
    }

    /**
     * Builds a live BinaryExpression when either side is a VariableExpression; otherwise both
     * sides are cast to ConstExpression and the result is computed now, so "2*3" becomes a single
     * ConstExpression of 6.
     */
    private fun createBinaryOrConstExpression(
        left: Expression,
        right: Expression,
        ope: String
    ): Expression {
        if (left is VariableExpression || right is VariableExpression) {
            return BinaryExpression(left, right, ope)
        } else {
            val leftNum = left as ConstExpression
            val rightNum = right as ConstExpression
            return ConstExpression(
                BinaryExpression.calculate(
                    leftNum.value,
                    rightNum.value,
                    ope
                )
            )
        }
    }

    /**
     * Splits a function's bracket text at commas at depth 0 and parses each piece on its own. For
     * "#a,min(1,2)" the pieces are "#a" and "min(1,2)"; the inner comma is skipped because depth
     * is 1 there. The call is then either evaluated once or wrapped in a FunctionExpression that
     * recomputes when its variable arguments change.
     */
    private fun parseFuncExpression(
        text: String,
        funcName: String,
        variableList: VariableList
    ): Expression {
        val funcImp = FunctionFactory.createFunction(funcName)
        val list = mutableListOf<Expression>()
        val len = text.length

        var markPos = 0
        // Bracket depth, so commas inside nested calls are not taken as argument separators.
        var level = 0
        var hasVar = false

        for (i in 0 until len) {
            val char = text[i]
            if (char == ',') {
                if (level == 0) {
                    val subStr = text.substring(markPos, i)
                    val param = parseExpression(subStr, variableList)
                    if (param is VariableExpression) {
                        hasVar = true
                    }
                    list.add(param)
                    markPos = i + 1
                }
            } else if (char == '(') {
                level++
            } else if (char == ')') {
                level--
            }
        }

        // Adds the piece after the last comma; an empty text or a trailing comma adds nothing
        // here, so "" yields no arguments.
        if (markPos < text.length) {
            val subStr = text.substring(markPos)
            val param = parseExpression(subStr, variableList)
            if (param is VariableExpression) {
                hasVar = true
            }
            list.add(param)
        }

        // Only arguments that are VariableExpression instances mark the call as dynamic; with
        // none, the function is evaluated once and replaced by its constant result.
        if (!hasVar) {
            return ConstExpression(funcImp.evaluate(list.toTypedArray(), funcName))
        }

        return FunctionExpression(
            list.toTypedArray(),
            funcName,
            funcImp
        ).apply {
            // Computes the first value right away so the expression holds a result before any
            // argument changes.
            invokeFunction()
        }
    }

    /**
     * Operands go on stackNum and binary operators on stackOpe. An incoming operator first reduces
     * every stacked operator of equal or higher priority, which makes operators of one level
     * left-associative. An empty string returns a bare Expression.
     */
    fun parseExpression(exp: String, variableList: VariableList): Expression {
        if (exp.isEmpty()) {
            return Expression()
        }

        val tokenizer = Tokenizer(exp.trim())
        val stackOpe = Stack<Token>()
        val stackNum = Stack<Expression>()

        // Set by a unary minus and consumed by the next number, variable or bracket.
        var nextNegative = false
        var lastToken: Token? = null
        var token = tokenizer.nextToken()
        while (null != token) {
            when (token.type) {
                TokenType.NUM -> {
                    val expression = if (token.token == "PI") {
                        ConstExpression(Math.PI.toFloat())
                    } else {
                        // A negated literal is folded directly, so "-3" becomes
                        // ConstExpression(-3) rather than a subtraction.
                        var num = token.token.toFloat()
                        if (nextNegative) {
                            num = 0F - num
                            nextNegative = false
                        }
                        ConstExpression(num)
                    }
                    stackNum.push(expression)
                }

                TokenType.VAR -> {
                    val variable = variableList[token.token] ?: throw RenderException("unknown variable: ${token.token}")
                    // A negated variable becomes 0 - variable, which stays a live
                    // BinaryExpression.
                    stackNum.push(if (nextNegative) createBinaryOrConstExpression(ConstExpression(0F), variable, "-") else variable)
                    nextNegative = false
                }

                TokenType.FUNC -> {
                    // A function name waits on the operator stack until the bracket holding its
                    // arguments arrives.
                    stackOpe.push(token)
                }

                TokenType.BRACKET -> {
                    // A bracket right after a function name supplies that function's arguments;
                    // any other bracket is a grouped sub-expression parsed recursively.
                    val expression = if (!stackOpe.isEmpty() &&
                        stackOpe.peek().type == TokenType.FUNC
                    ) {
                        val funcName = stackOpe.pop().token
                        parseFuncExpression(token.token, funcName, variableList)
                    } else {
                        parseExpression(token.token, variableList)
                    }
                    if (null == expression) {
                        throw RenderException("parse bracket ${token.token} failed!!!")
                    }
                    stackNum.push(if (nextNegative) createBinaryOrConstExpression(ConstExpression(0F), expression, "-") else expression)
                    nextNegative = false
                }

                TokenType.OPE -> {
                    // A leading '-' or one right after another operator negates the next number
                    if (token.token == "-" && (lastToken == null || lastToken.type == TokenType.OPE)) {
                        nextNegative = true
                    } else {
                        // Trace "2*3+4": when "+" arrives, "*" on the stack has priority 1, so 0 -
                        // 1 <= 0 and 2*3 is folded to 6 before "+" is pushed.
                        while (stackOpe.size > 0 && cmpOpePri(token.token, stackOpe.peek().token) <= 0) {
                            if (stackNum.size < 2) {
                                throw RenderException("fail to build: invalid operation position: $exp")
                            }
                            val right = stackNum.pop()
                            val left = stackNum.pop()
                            stackNum.push(
                                createBinaryOrConstExpression(
                                    left,
                                    right,
                                    stackOpe.pop().token
                                )
                            )
                        }
                        stackOpe.push(token)
                        nextNegative = false
                    }
                }
            }

            lastToken = token
            token = tokenizer.nextToken()
        }

        // Well-formed input leaves one more operand than operators; "2+" leaves one of each and is
        // rejected.
        if (stackNum.size != stackOpe.size + 1) {
            throw RenderException("failed to build: invalid expression:$exp")
        }

        // Remaining operators rise in priority from bottom to top, so popping applies the tighter
        // ones first: for "1+2*3" the stacks hold [1,2,3] and [+,*], giving 2*3 = 6 and then 1+6 =
        // 7.
        while (stackOpe.size > 0) {
            val right = stackNum.pop()
            val left = stackNum.pop()
            stackNum.push(
                createBinaryOrConstExpression(
                    left,
                    right,
                    stackOpe.pop().token
                )
            )
        }

        return stackNum.pop()
    }

    private enum class TokenType {
        NUM,
        FUNC,
        OPE,
        VAR,
        BRACKET
    }

    /**
     * One token; equality and hash cover both the text and the kind.
     */
    private class Token(val token: String, val type: TokenType) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Token) return false

            if (token != other.token) return false
            if (type != other.type) return false

            return true
        }

        override fun hashCode(): Int {
            var result = token.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }

        override fun toString(): String {
            return "Token(mToken=$token, mTokenType=$type)"
        }

    }

    /**
     * Keeps its place in position between calls, so each nextToken call continues where the
     * previous token ended and returns null once the text is used up.
     */
    private class Tokenizer(private val source: String) {

        private var position: Int = 0

        private fun isLetter(c: Char): Boolean {
            return (c in 'a'..'z') || (c in 'A'..'Z')
        }

        private fun isNumberChar(c: Char): Boolean {
            return (c in '0'..'9') || c == '.'
        }

        private fun isIdentifierChar(c: Char): Boolean {
            return ((c in 'a'..'z') || (c in 'A'..'Z') || c == '_' || isNumberChar(c))
        }

        /**
         * Characters that fit no token kind at depth 0, such as spaces, are skipped. Inside
         * brackets only '(' and ')' are examined, so the whole bracket content comes back as one
         * BRACKET token without its outer parentheses; "(1+(2))*3" first yields "1+(2)".
         */
        fun nextToken(): Token? {
            var start = position
            val length = source.length

            var level = 0
            var bracketStart = -1

            while (start < length) {
                val char = source[start]
                // start now points one past char, which is why later substrings begin at start -
                // 1.
                start++

                if (level == 0) {
                    // A variable is '#' followed by letters, digits, '_' or '.'; the token text
                    // omits the '#', so "#time" yields "time".
                    if (char == '#') {
                        var end = start
                        while (end < source.length && isIdentifierChar(source[end])) {
                            end++
                        }
                        // A bare '#' with no name after it is rejected.
                        if (end == start) {
                            throw RenderException("un support variable format $source")
                        }

                        position = end

                        return Token(source.subSequence(start, end).toString(), TokenType.VAR)

                    } else if (isNumberChar(char)) {
                        var end = start
                        // Digits and dots are gathered as one run, so "1.5" is a single token,
                        // converted with toFloat by the parser.
                        while (end < source.length && isNumberChar(source[end])) {
                            end++
                        }
                        position = end

                        return Token(source.substring(start - 1, end), TokenType.NUM)

                    } else if (char == 'P' && start < length && source[start] == 'I') {
                        start++
                        position = start
                        return Token(source.substring(start - 2, start), TokenType.NUM)

                    } else if (isLetter(char)) {
                        // Function names are letters only; a digit or '_' ends the name.
                        var end = start
                        while (end < source.length && isLetter(source[end])) {
                            end++
                        }
                        position = end

                        return Token(source.substring(start - 1, end), TokenType.FUNC)

                    } else if (BinaryExpression.isSupportOpeType(char.toString())) {
                        position = start
                        return Token(char.toString(), TokenType.OPE)
                    }
                }

                if (char == '(') {
                    if (level == 0) {
                        // Set to the index just after the outer '(', so the returned text excludes
                        // both parentheses.
                        bracketStart = start
                    }
                    level++
                } else if (char == ')') {
                    level--
                    if (level == 0) {
                        position = start
                        return Token(source.substring(bracketStart, start - 1), TokenType.BRACKET)
                    }
                }
            }

            // Ending the scan inside a bracket, or after an unmatched ')' pushed the depth below
            // zero, raises an error.
            if (level != 0) {
                throw RenderException("miss match bracket")
            }
            return null
        }
    }
}
