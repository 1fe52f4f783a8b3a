/*
 * Wraps an array as a List by delegating to ArraysUtilJVM.asList.
 */
package app.collections

internal fun <T> Array<out T>.asList(): List<T> = ArraysUtilJVM.asList(this)
