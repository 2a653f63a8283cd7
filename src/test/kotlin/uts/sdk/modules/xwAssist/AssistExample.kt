package uts.sdk.modules.xwAssist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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

        val clip = System.getProperty("clip", "")
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", clip))
        val ime = Robolectric.buildService(AssistInputMethodService::class.java).create().get()
        val panel = ime.onCreateInputView()!!
        val field = EditText(app)
        (ime.onCreateInputMethodInterface() as InputMethod).startInput(field.onCreateInputConnection(EditorInfo()), EditorInfo())
        idleUntil { "正在生成话术…" !in texts(panel) }
        println("keyboard panel:")
        texts(panel).forEach { println("  " + it) }
    }
}
