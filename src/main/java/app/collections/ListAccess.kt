/*
 * Reads the first or last element, throwing NoSuchElementException on an empty list.
 */
package app.collections

internal fun <T> List<T>.first(): T {
    if (isEmpty()) {
        throw NoSuchElementException("List is empty.")
    }
    return this[0]
}

internal fun <T> List<T>.last(): T {
    if (isEmpty()) {
        throw NoSuchElementException("List is empty.")
    }
    // A 3-element list reads index 2.
    return this[lastIndex()]
}
