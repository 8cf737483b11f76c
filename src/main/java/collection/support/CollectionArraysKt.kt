package collection.support

/**
 * One shared zero-length array is returned for every empty result, so nothing is allocated.
 */
private val empty_array: Array<Any?> = arrayOfNulls(0)

/**
 * Converts the collection to an array.
 * The resulting array type is `Array<Any?>`.
 */
fun toObjectArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        // The size is only a hint. A collection that reports items but yields none still gives the
        // empty array.
        if (iterator.hasNext()) {
            var destination: Array<Any?> = arrayOfNulls(size)
            var index = 0
            while (true) {
                destination[index++] = iterator.next()
                if (index >= destination.size) {
                    if (!iterator.hasNext()) {
                        return destination
                    }
                    // The collection yielded more items than its size reported: grow by about half
                    var newSize = (index * 3 + 1) ushr 1
                    // If the growth overflows or does not exceed index, the size is capped near
                    // Int.MAX_VALUE. Once index is at that cap, allocation fails. For example,
                    // index 10 grows to (31 ushr 1) = 15.
                    if (newSize <= index) {
                        if (index >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    destination = destination.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // Fewer items than reported are trimmed to the count actually read.
                    return destination.copyOf(index)
                }
            }
        }
    }
    return empty_array
}

/**
 * Converts the collection to an array with the runtime type of the given array.
 * If the array is too small for the collection, a new array of the same component type is allocated.
 * If the array size is greater than the collection size, the array element following the collection elements
 * is set to `null`.
 */
@Suppress("UNCHECKED_CAST")
fun toTypedObjectArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        if (array.size > 0) {
            array[0] = null
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // The caller's array is reused when it fits. Otherwise reflection allocates a new one
            // with the same component type, so the result keeps that runtime type.
            var destination: Array<Any?> = if (size <= array.size) {
                array
            } else {
                java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            var index = 0
            while (true) {
                destination[index++] = iterator.next()
                if (index >= destination.size) {
                    if (!iterator.hasNext()) {
                        return destination
                    }
                    // The collection yielded more items than its size reported: grow by about half
                    var newSize = (index * 3 + 1) ushr 1
                    if (newSize <= index) {
                        if (index >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        newSize = 2147483645
                    }
                    destination = destination.copyOf(newSize)
                } else if (!iterator.hasNext()) {
                    // A null marker is written only into the caller's array. Index is below its
                    // size here, because the array still had room.
                    if (destination === array) {
                        array[index] = null
                        return array
                    }
                    return destination.copyOf(index)
                }
            }
        }
        // A nonzero size with an empty iterator is treated as an empty collection.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}
