/*
 * View click listener that runs the function it was built with on each click.
 */
package uts.sdk.modules.xwAssist

import android.view.View

open class FnClickListener constructor(fn: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        _fn()
    }
    private val _fn: () -> Unit = fn
}
