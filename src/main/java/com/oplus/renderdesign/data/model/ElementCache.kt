/*
 * Keeps BaseElements in a map from id to list node and in a doubly linked ring sorted by
 * translateZ, so iterating yields elements from lowest to highest translateZ. putElement and
 * removeById change both structures together. enqueue only records elements whose depth changed in
 * a pending stack, and flushPending later moves them to their new positions. Most mutations lock
 * on the pending list, and the ring also locks on its head sentinel.
 */
package com.oplus.renderdesign.data.model

import com.oplus.renderdesign.element.BaseElement
import java.util.LinkedList

class ElementCache : Iterable<BaseElement> {
    private val nodesById: HashMap<String, ElementNode> = HashMap()
    private val ring = ElementRing()
    private var dirty = false
    private val pending = LinkedList<BaseElement>()

    /**
     * A repeated id replaces the old node, which is unlinked first, so the ring never holds two
     * nodes for one id.
     */
    fun putElement(id: String, element: BaseElement) = synchronized(pending) {
        val node = ElementNode(id, element)
        if (nodesById.contains(id)) ring.unlink(nodesById[id]!!)
        nodesById[id] = node
        ring.insertSorted(node)
    }

    /**
     * push adds at the front, so flushPending handles the most recently enqueued element first;
     * nothing moves in the ring until then.
     */
    fun enqueue(element: BaseElement) = synchronized(pending)
    {
        pending.push(element)
        dirty = true
    }

    fun clear() {
        nodesById.clear()
        ring.clear()
    }

    fun removeById(id: String): BaseElement? {
        synchronized(pending)
        {
            if (nodesById.contains(id)) {
                val node = nodesById[id]
                if (node != null) {
                    // The element is read before unlink, because unlink nulls the node's fields.
                    val element = node.element
                    ring.unlink(node)
                    nodesById.remove(id)
                    if (pending.contains(element)) {
                        pending.remove(element)
                    }
                    return element
                }
            }
        }
        return null
    }

    fun flushPending() = synchronized(pending)
    {
        while (!pending.isEmpty()) {
            val element = pending.peek()
            // Elements whose id has left the map since being enqueued are dropped without touching
            // the ring.
            if (!nodesById.contains(element.id)) {
                pending.pop()
                continue
            }
            // Unlinking and inserting a fresh node puts the element at the position for its
            // current translateZ.
            ring.unlink(nodesById[element.id]!!)
            nodesById[element.id] = ElementNode(element.id, element)
            ring.insertSorted(nodesById[element.id]!!)
            pending.pop()
        }
        dirty = false
    }


    /**
     * id and element are null for the two sentinels and for any node after unlink or clear.
     */
    class ElementNode(var id: String?, var element: BaseElement?) {
        var prev: ElementNode? = null
        var next: ElementNode? = null
    }


    /**
     * Doubly linked list between two sentinel nodes, kept sorted by ascending translateZ.
     */
    class ElementRing {
        val head = ElementNode(null, null)
        val tail = ElementNode(null, null)
        private var size = 0

        init {
            head.next = tail
            tail.prev = head
        }

        fun insertSorted(n: ElementNode) {
            synchronized(head) {
                var cursor: ElementNode = head
                var following: ElementNode

                // Uses <=, so a node goes after all nodes with equal translateZ: inserting Z 3
                // into 1, 3, 5 gives 1, 3, 3 (new), 5.
                while (cursor.next !== tail && cursor.next!!.element!!.translateZ <= n.element!!.translateZ) cursor =
                    cursor.next!!

                n.next = cursor.next
                following = n.next!!
                following.prev = n
                cursor.next = n
                n.prev = cursor
                size++
            }
        }

        fun clear() {
            synchronized(head)
            {
                // Relinks the sentinels first, then walks the detached chain and nulls each node;
                // an empty ring returns early.
                var last: ElementNode = tail
                var current = head.next
                var following: ElementNode?
                if (current === last) return
                head.next = last
                last.prev = head
                while (current !== last) {
                    following = current!!.next
                    current.id = null
                    current.element = null
                    current.prev = null
                    current.next = null
                    current = following
                }
                size = 0
            }
        }

        /**
         * The node is cleared afterwards and cannot be reinserted, so callers build a new
         * ElementNode.
         */
        fun unlink(n: ElementNode) {
            synchronized(head)
            {
                var neighbor: ElementNode? = n.prev
                neighbor?.next = n.next
                neighbor = n.next
                neighbor?.prev = n.prev
                n.id = null
                n.element = null
                n.prev = null
                n.next = null
                size--
            }
        }
    }


    override fun iterator(): Iterator<BaseElement> {
        return ElementIterator()
    }

    inner class ElementIterator : Iterator<BaseElement> {
        private var current: ElementNode? = ring.head
        /**
         * hasNext itself advances the cursor, so each next must follow exactly one hasNext;
         * iteration stops at the tail sentinel.
         */
        override fun hasNext(): Boolean {
            current = current?.next
            return current != ring.head && current != ring.tail && current != null
        }

        override fun next(): BaseElement {
            return current!!.element!!
        }
    }

}
