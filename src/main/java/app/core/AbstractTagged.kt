package app.core

abstract class AbstractTagged(private val code: Int) : SizedCollection {

    /**
     * Text form comes from TagFormatter, so all subclasses share one format.
     */
    override fun toString(): String {
        return TagFormatter.format(this)
    }
}
