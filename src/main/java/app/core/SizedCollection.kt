package app.core

/**
 * The type that AbstractTagged's subclasses share.
 */
interface SizedCollection
