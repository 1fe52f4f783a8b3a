package app.collections

/**
 * Shows an array as a read-only collection; toArray hands the array on without a copy when it
 * came from a vararg.
 */
internal class ArrayAsCollection<T>(private val values: Array<out T>, private val isVarargs: Boolean) : Collection<T> by values.asList() {
    fun toArray(): Array<Any?> = values.toObjectArray(isVarargs)
}
