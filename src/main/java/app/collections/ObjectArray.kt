package app.collections

/**
 * A copy always has runtime type Object[], so any value may be stored in it.
 */
internal fun <T> Array<out T>.toObjectArray(copy: Boolean): Array<Any?> {
    // The array itself is returned only when the flag is set and it already is a plain Object array; otherwise it is copied
    @Suppress("UNCHECKED_CAST")
    return (if (copy && this.javaClass == Array<Any?>::class.java) this as Array<Any?> else java.util.Arrays.copyOf(this, size, Array<Any?>::class.java))
}
