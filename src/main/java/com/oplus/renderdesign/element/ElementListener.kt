/*
 * Implementers receive the affected BaseElement in every callback, whether it was added, removed
 * or updated.
 */
package com.oplus.renderdesign.element

/**
 * 元素层的事件回调：元素加入、移除模型，以及元素的深度（z）变化需要重新排序
 */
interface ElementListener {
    fun onElementAdded(element: BaseElement)

    fun onElementRemoved(element: BaseElement)

    fun onElementUpdated(element: BaseElement)
}
