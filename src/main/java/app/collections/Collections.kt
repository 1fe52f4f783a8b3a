/*
 * Builds lists: an empty-list singleton, lists backed by varargs arrays, and a last-index helper.
 */
package app.collections

internal fun <T> emptyList(): List<T> = EmptyList as List<T>

internal fun <T> listOf(vararg elements: T): List<T> = if (elements.size > 0) elements.asList() else emptyList()

internal fun <T> arrayListOf(vararg elements: T): ArrayList<T> = if (elements.size == 0) ArrayList() else ArrayList(ArrayAsCollection(elements, true))

/**
 * An empty list gives -1.
 */
internal fun <T> List<T>.lastIndex(): Int = this.size - 1
