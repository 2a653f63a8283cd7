package uts.sdk.modules.xwAssist

import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start, not run by the test command: does the hosts' part (a page calling the ...ByJs
 * functions, Android starting the keyboard on a text field) and prints what comes back. Takes -Dclip,
 * -Dtoken and -DbaseUrl.
 */
@RunWith(RobolectricTestRunner::class)
class AssistExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        syncAuthToStoreByJs(System.getProperty("token", ""), System.getProperty("baseUrl", ""))
        println("getPermStatusByJs().ime = " + getPermStatusByJs().ime)
        println("openPermSettingsByJs(\"ime\") = " + openPermSettingsByJs("ime"))
        println("showImePickerByJs() = " + showImePickerByJs())
        println("getDeviceRomByJs() = " + getDeviceRomByJs())

        val panel = startKeyboard(System.getProperty("clip", ""), EditText(app))
        idleUntil { "正在生成话术…" !in texts(panel) }
        println("keyboard panel:")
        texts(panel).forEach { println("  " + it) }
    }
}
