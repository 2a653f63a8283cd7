package uts.sdk.modules.xwAssist

import android.content.Intent
import android.view.View
import android.widget.EditText
import host.HostActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class AssistInputMethodServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val backend = Backend()
    private val field = EditText(app)

    @After
    fun close() = backend.close()

    /** Logs in, then opens the keyboard on field with clip copied. */
    private fun open(clip: String, baseUrl: String = backend.url): View {
        syncAuthToStoreByJs("tok", baseUrl)
        return startKeyboard(clip, field)
    }

    private fun openGenerated(clip: String = "太贵了"): View {
        val panel = open(clip)
        backend.take("/api/rescue/generate")
        idleUntil { "标准话术一" in texts(panel) }
        return panel
    }

    @Test
    fun clipboardTextGeneratesScripts() {
        val panel = open("  太贵了，便宜点  ")
        val hit = backend.take("/api/rescue/generate")
        assertEquals("Bearer tok", hit.auth)
        assertEquals("太贵了，便宜点", hit.body.getString("dialogue"))
        assertEquals("general", hit.body.getString("scene"))
        idleUntil { "标准话术一" in texts(panel) }
        assertTrue("🧠 对方意图：嫌贵" in texts(panel))
        assertTrue("🤖 以下话术由 AI 生成，仅供参考" in texts(panel))
        assertFalse(" " in texts(panel))

        open("长".repeat(2500))
        assertEquals(2000, backend.take("/api/rescue/generate").body.getString("dialogue").length)
    }

    @Test
    fun emptyClipboardShowsHintAndPasteToasts() {
        val panel = open("")
        assertTrue("长按对方的话复制一下，再点上面「粘贴」" in texts(panel))
        click(panel, "粘贴")
        assertEquals("先去微信复制对方的话", ShadowToast.getTextOfLatestToast())
        click(panel, "↻ 换一批")
        assertTrue(backend.hits.isEmpty())
    }

    @Test
    fun sceneChipRegeneratesAndToneChipSwitchesLists() {
        val panel = openGenerated()
        click(panel, "砍价")
        assertEquals("bargain", backend.take("/api/rescue/generate").body.getString("scene"))
        idleUntil { "标准话术一" in texts(panel) }
        click(panel, "标准")
        assertTrue("强硬话术一" in texts(panel))
        assertFalse("标准话术一" in texts(panel))
        assertTrue("更强硬" in texts(panel))
        assertTrue(backend.hits.isEmpty())
    }

    @Test
    fun lateReplyForTheOldSceneIsDropped() {
        val oldReplySent = CountDownLatch(1)
        backend.reply = { oldReplySent.await(); 200 to Backend.GENERATED }
        val panel = open("太贵了")
        backend.take("/api/rescue/generate")
        backend.reply = { 200 to Backend.GENERATED.replace("标准话术一", "砍价话术").replace("7", "8") }
        click(panel, "砍价")
        backend.take("/api/rescue/generate")
        idleUntil { "砍价话术" in texts(panel) }
        oldReplySent.countDown()
        Thread.sleep(500) // time for the old reply to come back
        idleUntil { true }
        assertFalse("标准话术一" in texts(panel))
        click(panel, "砍价话术")
        assertEquals(8, backend.take("/api/rescue/adopt").body.getInt("rescue_id"))
    }

    @Test
    fun regenerateSendsEventAndRequest() {
        val panel = openGenerated()
        click(panel, "↻ 换一批")
        assertEquals("太贵了", backend.take("/api/rescue/regenerate").body.getString("dialogue"))
        backend.take("/api/events", "rescue_card_regen")
    }

    @Test
    fun tappingACardTypesItAndCalibrates() {
        val panel = openGenerated()
        click(panel, "标准话术一")
        assertEquals("标准话术一", field.text.toString())
        val adopt = backend.take("/api/rescue/adopt").body
        assertEquals("general", adopt.getString("scene"))
        assertEquals("standard", adopt.getString("tone"))
        assertEquals("标准话术一", adopt.getString("text"))
        assertEquals(7, adopt.getInt("rescue_id"))
        click(panel, "太软")
        assertEquals("soft", backend.take("/api/rescue/calibrate").body.getString("choice"))
        assertNull(find(panel, "这句怎么样？"))
    }

    @Test
    fun failuresShowRetryCard() {
        val down = open("太贵了", "http://127.0.0.1:1")
        idleUntil { "网络不佳，没生成出来" in texts(down) }
        assertTrue("点我重试" in texts(down))

        backend.reply = { 200 to "<html>" }
        val bad = open("太贵了")
        idleUntil { "网络不佳，没生成出来" in texts(bad) }

        backend.reply = { 401 to "{\"code\":401}" }
        click(bad, "点我重试")
        idleUntil { ShadowToast.getTextOfLatestToast() == "登录已失效，请打开 App 重新登录" }
        assertTrue("点我重试" in texts(bad))
    }

    @Test
    fun usedUpTrialShowsQuotaCardAndOpensApp() {
        backend.reply = { 403 to "{\"code\":403}" }
        val panel = open("太贵了")
        idleUntil { "免费体验 3 次已用完" in texts(panel) }
        backend.take("/api/events", "rescue_pay_show")
        click(panel, "去开通")
        val started = shadowOf(app).nextStartedActivity
        assertEquals(HostActivity::class.java.name, started.component!!.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        backend.take("/api/events", "rescue_pay_entry_click")
    }

    @Test
    fun switchBackHandsTheUserBack() {
        val panel = openGenerated()
        click(panel, "⌨ 去打字")
        assertEquals("需要打字请切回原输入法", ShadowToast.getTextOfLatestToast())
        click(panel, "⌨ 切回")
    }
}
