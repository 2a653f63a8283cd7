package uts.sdk.modules.xwAssist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethod
import android.widget.EditText
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/** A request that reached the test backend. */
class Hit(val path: String, val auth: String?, val body: JSONObject)

/** The backend on 127.0.0.1: records each request and answers with reply(path). */
class Backend(var reply: (String) -> Pair<Int, String> = { 200 to GENERATED }) : AutoCloseable {
    val hits = CopyOnWriteArrayList<Hit>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url = "http://127.0.0.1:" + server.address.port

    init {
        server.createContext("/") { ex ->
            val path = ex.requestURI.path
            hits.add(Hit(path, ex.requestHeaders.getFirst("Authorization"), JSONObject(String(ex.requestBody.readBytes()))))
            val (status, body) = if (path.endsWith("generate")) reply(path) else 200 to "{\"code\":0}"
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.executor = Executors.newCachedThreadPool()
        server.start()
    }

    /** Waits for the first request to path (with an event_name of event, if given) and removes it. */
    fun take(path: String, event: String? = null): Hit {
        val end = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < end) {
            val hit = hits.firstOrNull { it.path == path && (event == null || it.body.optString("event_name") == event) }
            if (hit != null && hits.remove(hit)) return hit
            Thread.sleep(10)
        }
        throw AssertionError("no request to $path $event")
    }

    override fun close() = server.stop(0)

    companion object {
        const val GENERATED = """{"code":0,"data":{"scene":"general","intent":"嫌贵","standard":["标准话术一"," "],"firm":["强硬话术一"],"rescue_id":7}}"""
    }
}

/** Puts clip on the clipboard and has Android start the keyboard, show its panel and bind it to field. */
fun startKeyboard(clip: String, field: EditText): View {
    (field.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", clip))
    val ime = Robolectric.buildService(AssistInputMethodService::class.java).create().get()
    val panel = ime.onCreateInputView()!!
    (ime.onCreateInputMethodInterface() as InputMethod).startInput(field.onCreateInputConnection(EditorInfo()), EditorInfo())
    return panel
}

/** Runs the main looper until cond holds, as replies arrive from other threads. */
fun idleUntil(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(10)
    }
}

fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
}

fun find(v: View, text: String): TextView? = when {
    v is TextView && v.text.toString() == text -> v
    v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
    else -> null
}

fun click(panel: View, text: String) {
    (find(panel, text) ?: throw AssertionError("no \"$text\" in ${texts(panel)}")).performClick()
}
