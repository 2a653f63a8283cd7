// Stand-in for the host's WeChat sign-in callback screen. WeChat sign-in is not rebuilt: a plain
// activity that closes once opened.
package io.dcloud.feature.oauth.weixin

import android.app.Activity
import android.os.Bundle

open class AbsWXCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
