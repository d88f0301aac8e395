/*
 * Copies a collection's elements into an array by walking its iterator rather than trusting the
 * reported size, so the result holds exactly the elements the walk produced. Both functions
 * preallocate from size, grow the array by about half again when the iterator outlasts it, and
 * trim to the real count when it ends early. toTypedArray also fills the caller's array when it is
 * big enough, and otherwise allocates one of the same component type.
 */
package unnamed

import java.util.Arrays

/**
 * A single shared zero-length array is returned for every empty result, so empty calls allocate
 * nothing.
 */
internal val EMPTY_ARRAY = arrayOfNulls<Any>(0)


fun toObjectArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var i = 0
            while (true) {
                result[i++] = iterator.next()
                if (i >= result.size) {
                    if (!iterator.hasNext()) return result
                    // grow by roughly one and a half times
                    var newSize = (i * 3 + 1) ushr 1
                    // When the formula gives no growth, the size jumps to the cap of 2147483645;
                    // an array already at that cap cannot grow further, so OutOfMemoryError is
                    // thrown.
                    if (newSize <= i) {
                        if (i >= 2147483645) throw OutOfMemoryError()
                        newSize = 2147483645
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // The iterator ended before the array filled (for example, size said 5 but 3
                    // came), so the result is trimmed to length 3.
                    return Arrays.copyOf(result, i)
                }
            }
        }
    }
    return EMPTY_ARRAY
}

@Suppress("UNCHECKED_CAST")
fun toTypedArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val size = collection.size
    if (size == 0) {
        // For an empty collection the caller's array comes back unchanged except for slot 0, which
        // is set to null.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    var result: Array<Any?> = if (size <= array.size) {
        array
    } else {
        // The caller's array is too small, so a new array with its runtime component type is sized
        // from the collection.
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    }
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // grow by roughly one and a half times
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // Only the caller's own array gets the null marker; a grown or newly allocated array
            // is trimmed to i instead.
            if (result === array) {
                // terminate the caller's array after the last element
                array[i] = null
                return array
            }
            return Arrays.copyOf(result, i)
        }
    }
}
