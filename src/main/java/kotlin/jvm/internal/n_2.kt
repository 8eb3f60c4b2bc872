/*
 * Copies a collection into an array the way Collection.toArray does, using size only as a starting
 * capacity. a returns a fresh array, or one shared empty array when nothing is found. b fills the
 * caller's array when the reported size fits, and otherwise allocates one of the same component
 * type. Both loops grow the array by about half when the iterator outlasts size, and trim it when
 * the iterator ends early.
 */
package kotlin.jvm.internal

object n_2 {

    private val a = arrayOfNulls<Any?>(0)

    @JvmStatic
    fun a(collection: Collection<*>): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            return a
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) return a

        var array = arrayOfNulls<Any?>(size)
        var index = 0

        while (true) {
            array[index++] = iterator.next()

            if (index >= array.size) {
                if (!iterator.hasNext()) return array
                // grow by about half, capped just below Int.MAX_VALUE
                var newSize = (index * 3 + 1) ushr 1
                if (newSize <= index) {
                    // Once index reaches the cap, no larger array can be made, so OutOfMemoryError
                    // is thrown instead of copying.
                    if (index >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                    newSize = 2147483645
                }
                array = array.copyOf(newSize)
            } else {
                // Example: size 5 but the iterator yields 3, so index 3 < 5 and the result is
                // trimmed to length 3.
                if (!iterator.hasNext()) return array.copyOf(index)
            }
        }
    }

    @JvmStatic
    fun b(
        collection: Collection<*>,
        array: Array<Any?>
    ): Array<Any?> {
        val size = collection.size
        if (size == 0) {
            // An empty collection returns the caller's array unchanged except for a null in its
            // first slot, marking where the content ends.
            if (array.isNotEmpty())
                array[0] = null
            return array
        }

        val iterator = collection.iterator()
        if (!iterator.hasNext()) {
            if (array.isNotEmpty())
                array[0] = null
            return array
        }

        //size != 0
        var result = if (size <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
        var index = 0

        while (true) {
            result[index++] = iterator.next()

            if (index >= result.size) {
                if (!iterator.hasNext()) return result
                // grow by about half, capped just below Int.MAX_VALUE
                var newSize = (index * 3 + 1) ushr 1
                if (newSize <= index) {
                    if (index >= 2147483645) {
                        throw OutOfMemoryError()
                    }
                    newSize = 2147483645
                }
                result = result.copyOf(newSize)
            } else {
                if (!iterator.hasNext()) {
                    // When the caller's own array was filled, the slot after the last element is
                    // set to null instead of copying, so the array keeps the caller's length.
                    if (result === array) {
                        array[index] = null
                        return array
                    } else {
                        return result.copyOf(index)
                    }
                }
            }
        }
    }
}
