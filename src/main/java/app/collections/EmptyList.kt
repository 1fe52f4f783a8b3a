package app.collections

/**
 * The one empty list that emptyList and an empty listOf hand out.
 */
internal object EmptyList : List<Nothing> by java.util.Collections.emptyList()
