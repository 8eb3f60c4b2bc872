package app.compare

import java.util.Comparator

open class ComparatorUtils {
    /**
     * 返回按照多个“选择器”提取字段后依次比较的比较器。
     *
     * 工作原理：
     * - 逐个调用 selectors 中的函数从 a / b 中提取可比较字段，然后用 compareTo 排序；
     * - 一旦某一级字段排序出结果（非 0），就立即返回该层的结果（短路）；
     * - 若所有字段都相等，则返回 0，表示两个对象在排序意义上相同。
     *
     * 注意：
     * - 这里的“相等”是从“排序属性”维度的定义，如果不同 T 实例在这些字段上都相同，也会被视为“相等”。
     * - 若需要完全按字段相等或更复杂的逻辑，应在此基础上自行扩展或使用专门的相等比较实现。
     *
     * @param selectors 若干个用于从 T 中提取比较字段的函数
     * @return 适用于 MutableList.sortedWith 等 API 的 Comparator<T>
     */
    fun <T> selectorComparator(
        vararg selectors: (T) -> Comparable<*>?
    ):  Comparator<T> {
        // At least one selector is required; with none, every pair would compare as 0.
        require(selectors.isNotEmpty())

        return Comparator { a, b -> compareBySelectors(a, b, selectors) }
    }

    /**
     * 比较两个可比较对象，将 `null` 视为“最小”的值，并带有短路逻辑。
     *
     *
     * @return 负数、正数或零，符合 [Comparator.compare] 的语义。(正数代表需要交换顺序)
     */
    @Suppress("UNCHECKED_CAST")
    open fun <T : Comparable<*>> compareNullSafe(a: T?, b: T?): Int {
        // 先处理引用相等 / 都为 null 的情况
        if (a === b) return 0

        // 这里可以按需求改顺序：当前是 null < 非 null
        if (a == null) return -1
        if (b == null) return 1

        // The cast is unchecked, so both values must be mutually comparable; comparing a String
        // with an Int throws ClassCastException inside compareTo.
        return (a as Comparable<Any>).compareTo(b)
    }

    /**
     * 比较两个对象，按顺序对每个选择器的结果进行比较。
     *
     * 工作原理：
     * - 按顺序对每个选择器的结果进行比较；
     * - 如果选择器结果相同，则继续比较下一个选择器的结果；
     * - 如果所有选择器的结果都相同，则返回0，表示两个对象在排序意义上相同。
     *
     * @param a 第一个对象
     * @param b 第二个对象
     * @return 负数、正数或零，符合 [Comparator.compare] 的语义。(正数代表需要交换顺序)
     */
    private inline fun <T> compareBySelectors(
        a: T,
        b: T,
        selectors: Array<out (T) -> Comparable<*>?>
    ): Int {
        selectors.forEach { selector ->
            val d = compareNullSafe(selector(a), selector(b))
            // With selectors (age, name), (30, "b") against (30, "a") ties on age, so name decides
            // and the result is positive.
            if (d != 0) return d
        }

        return 0
    }

}
