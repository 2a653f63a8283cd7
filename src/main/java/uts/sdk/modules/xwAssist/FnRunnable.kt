/*
 * Runnable that runs the function it was built with, on each run call.
 */
package uts.sdk.modules.xwAssist

open class FnRunnable constructor(fn: () -> Unit) : Runnable {
    override fun run() {
        _fn()
    }
    private val _fn: () -> Unit = fn
}
