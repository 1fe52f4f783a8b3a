package app.core

import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class AbstractTagged(override val arity: Int) : FunctionBase<Any?> {

    /**
     * Text form comes from Reflection, so all subclasses share one format.
     */
    override fun toString(): String {
        return Reflection.renderLambdaToString(this)
    }
}
