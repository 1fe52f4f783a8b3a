package app.core

/**
 * The one text form of every AbstractTagged: its class name.
 */
object TagFormatter {
    fun format(tagged: AbstractTagged): String = tagged.javaClass.simpleName
}
