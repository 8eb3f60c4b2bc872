/*
 * Resolves a function name to a FunctionImp and caches it. Names recognised by CommonFunctionImp
 * or CustomFunctionImp share one instance of that class, stored under "common" or "custom". Any
 * other name is loaded by reflection through its no-argument constructor and cached under its
 * lowercased name, so each name is loaded once.
 */
package com.oplus.renderdesign.data.expression

import com.oplus.renderdesign.RenderException
import com.oplus.renderdesign.data.expression.function.CommonFunctionImp
import com.oplus.renderdesign.data.expression.function.CustomFunctionImp
import com.oplus.renderdesign.data.expression.function.FunctionImp

object FunctionFactory {
    private const val FUNCTION_SUFFIX = "FunctionImp"
    private const val FUNCTION_PACKAGE = ".function"

    private val funcMap = HashMap<String, FunctionImp>()

    /**
     * Capitalises only the first letter and appends the suffix to this object's package plus
     * ".function"; for example "lerp" maps to "<package>.function.LerpFunctionImp".
     */
    private fun findFunctionImp(func: String): String? {
        val capName = "${Character.toUpperCase(func[0])}${func.substring(1, func.length)}"
        val packageName = this::class.java.`package`?.name ?: return null
        return "${packageName}${FUNCTION_PACKAGE}." +
                "${capName}${FUNCTION_SUFFIX}"
    }

    private fun registerFunction(name: String, imp: FunctionImp) {
        funcMap[name] = imp
    }

    fun createFunction(func: String): FunctionImp {
        if (CommonFunctionImp.supportCommonFunction(func.lowercase())) {
            val imp: FunctionImp
            if (funcMap.containsKey("common")) {
                imp = funcMap["common"]!!
            } else {
                imp = CommonFunctionImp()
                registerFunction("common", imp)
            }
            return imp
        }

        if (CustomFunctionImp.supportFunction(func.lowercase())) {
            val imp: FunctionImp
            if (funcMap.containsKey("custom")) {
                imp = funcMap["custom"]!!
            } else {
                imp = CustomFunctionImp()
                registerFunction("custom", imp)
            }
            return imp
        }

        // Lookups use the lowercased name, while the class name built below keeps the caller's
        // casing after the first letter.
        if (funcMap.containsKey(func.lowercase())) {
            return funcMap[func.lowercase()]!!
        }

        val funcImpName = findFunctionImp(func) ?:
        throw RenderException("do not support function: $func")
        try {
            val impClass = Class.forName(funcImpName)

            val imp = impClass.getConstructor().newInstance() as FunctionImp
            registerFunction(func.lowercase(), imp)
            return imp
        }catch (exception: ClassNotFoundException) {
            throw RenderException("can not find functionImp: $funcImpName")
        }
    }
}
