/*
 * Maps view IDs to one of two codes, either by parity alone or combined with a requested code.
 */
package app.view.ids

import android.view.View

/**
 * 根据 View ID 的奇偶与尾数计算编码：奇数 ID 为 1，偶数 ID 为 2。
 */
object ViewIdCodes {
    private const val CODE_FRONT = 0x01
    private const val CODE_ADDITIONAL = 0x02

    @JvmStatic
    fun codeForParity(id: Int): Int {
        // A negative odd ID leaves a remainder of -1, which is still nonzero, so it maps to 1 too.
        return if (id % 2 != 0) CODE_FRONT else CODE_ADDITIONAL
    }

    @JvmStatic
    fun codeForView(view: View): Int {
        return codeForParity(view.id)
    }

    @JvmStatic
    fun resolveCode(id: Int, requestedCode: Int): Int {
        // A requested code of View.NO_ID starts from 1 and any other value gives 2; an even ID on
        // base 1 then becomes 2, so resolveCode(4, NO_ID) = 2 and resolveCode(7, NO_ID) = 1.
        val baseCode = if (requestedCode == View.NO_ID) CODE_FRONT else CODE_ADDITIONAL
        if (baseCode == CODE_FRONT && !isSpecialId(id) && id % 2 == 0) {
            return CODE_ADDITIONAL
        }
        return baseCode
    }

    @JvmStatic
    fun isSpecialId(id: Int): Boolean = id % 10 == 1
}
