/*
 * Wraps a Kotlin lambda in a Runnable so it can be passed wherever a Runnable is required.
 */
package com.taltetor.memorygame

class FunctionRunnable(private val function: ()-> Unit) : Runnable {
    override fun run() {
        function()
    }
}
