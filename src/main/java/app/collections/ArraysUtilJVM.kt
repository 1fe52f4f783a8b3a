package app.collections

/**
 * The JVM side of asList: a fixed-size list of the array's elements.
 */
internal object ArraysUtilJVM {
    fun <T> asList(array: Array<out T>): List<T> = java.util.Arrays.asList(*array)
}
