package uts.sdk.modules.xwAssist

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.inputmethod.InputMethodInfo
import android.view.inputmethod.InputMethodManager
import host.HostActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class IndexTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun syncAuthStoresTokenAndBaseUrlForTheKeyboard() {
        assertEquals("", getStoredAuth()["token"])
        assertEquals("", getStoredAuth()["baseUrl"])
        syncAuthToStoreByJs("tok", "http://127.0.0.1:1")
        assertEquals("tok", getStoredAuth()["token"])
        assertEquals("http://127.0.0.1:1", getStoredAuth()["baseUrl"])
    }

    @Test
    fun permStatusFindsTheAssistImeAndReportsAMiss() {
        Backend().use { backend ->
            syncAuthToStoreByJs("tok", backend.url)
            val imm = app.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val service = app.packageManager.queryIntentServices(Intent("android.view.InputMethod"), PackageManager.GET_META_DATA).single()
            shadowOf(imm).setEnabledInputMethodInfoList(listOf(InputMethodInfo(app, service)))
            assertTrue(getPermStatusByJs().ime)
            assertTrue(checkImeEnabledByJs())

            val other = InputMethodInfo("com.other", "com.other.Keyboard", "other", null)
            shadowOf(imm).setEnabledInputMethodInfoList(listOf(other))
            assertFalse(getPermStatusByJs().ime)
            val event = backend.take("/api/events")
            assertEquals("Bearer tok", event.auth)
            assertEquals("assist_ime_miss", event.body.getString("event_name"))
            val raw = JSONArray(event.body.getJSONObject("event_params").getString("raw"))
            assertEquals(other.id, raw.getString(0))
        }
    }

    @Test
    fun openPermSettingsStartsImeSettingsOnlyForIme() {
        assertTrue(openPermSettingsByJs("ime"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started.action)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val host = Robolectric.buildActivity(HostActivity::class.java).setup()
        assertTrue(openPermSettingsByJs("ime"))
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(host.get()).nextStartedActivity.action)
        host.destroy()

        assertFalse(openPermSettingsByJs("x"))
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun showImePickerReturnsTrue() {
        assertTrue(showImePickerByJs())
    }

    @Test
    fun deviceRomIsTheLowerCasedMaker() {
        ShadowBuild.setManufacturer("Xiaomi")
        assertEquals("xiaomi", getDeviceRomByJs())
    }

    @Test
    fun parseGenerateResultRules() {
        assertFalse(parseGenerateResult(null).ok)
        assertFalse(parseGenerateResult(JSONObject("""{"code":1,"data":{"standard":["a"]}}""")).ok)
        assertFalse(parseGenerateResult(JSONObject("""{"data":{"standard":["a"]}}""")).ok)
        assertFalse(parseGenerateResult(JSONObject("""{"code":0}""")).ok)
        assertFalse(parseGenerateResult(JSONObject("""{"code":0,"data":{"standard":[" ",""],"firm":[]}}""")).ok)

        val r = parseGenerateResult(JSONObject("""{"code":0,"data":{"intent":"i","standard":[" a ",""],"firm":["b"],"rescue_id":5}}"""))
        assertTrue(r.ok)
        assertEquals(listOf("a"), r.standard)
        assertEquals(listOf("b"), r.firm)
        assertEquals("general", r.scene)
        assertEquals(5, r.rescueId)
        assertTrue(parseGenerateResult(JSONObject("""{"code":0,"data":{"firm":["b"]}}""")).ok)
    }
}
