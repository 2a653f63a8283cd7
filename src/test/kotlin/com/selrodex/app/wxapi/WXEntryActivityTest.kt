package com.selrodex.app.wxapi

import android.content.Intent
import android.content.pm.PackageManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WXEntryActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun assertOpensFromWeChat(cls: Class<out android.app.Activity>) {
        val info = app.packageManager.resolveActivity(Intent().setClassName("com.selrodex.app", cls.name), PackageManager.MATCH_ALL)!!
        assertTrue(info.activityInfo.exported)
        Robolectric.buildActivity(cls).setup()
    }

    @Test
    fun loginCallbackOpens() = assertOpensFromWeChat(WXEntryActivity::class.java)

    @Test
    fun payCallbackOpens() = assertOpensFromWeChat(WXPayEntryActivity::class.java)
}
