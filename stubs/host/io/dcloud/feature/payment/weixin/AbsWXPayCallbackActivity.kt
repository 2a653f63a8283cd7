// Stand-in for the host's WeChat pay callback screen. Billing is not rebuilt: a plain activity that
// closes once opened and never reports a payment as made.
package io.dcloud.feature.payment.weixin

import android.app.Activity
import android.os.Bundle

open class AbsWXPayCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
