/*
 * Android-side functions for the assist input method, with thin ByJs wrappers that only forward.
 * The stored auth lives in the private "xw_assist" preferences. syncAuthToStore writes it,
 * getStoredAuth reads it back, and assistTrack sends events only once a non-empty baseUrl is
 * stored there. Network calls go through assistHttpPost: the request runs on a new thread and the
 * callback is posted back to the main looper. Most functions swallow exceptions and return false,
 * empty values or defaults instead of throwing.
 */
package uts.sdk.modules.xwAssist

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.compareTo
import io.dcloud.uts.toLowerCase

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

// The condition never holds; it only keeps the input method service class referenced.
fun keepAssistComponentsReferenced() {
    if (Date().getTime() < 0) {
        AssistInputMethodService()
    }
}
/**
 * Writes token and baseUrl under the same keys getStoredAuth reads; apply() commits
 * asynchronously, and with no app context or on any error nothing is stored.
 */
fun syncAuthToStore(token: String, baseUrl: String): Unit {
    keepAssistComponentsReferenced()
    val ctx = UTSAndroid.getAppContext()
    if (ctx != null) {
        try {
            val sp = ctx.getSharedPreferences("xw_assist", Context.MODE_PRIVATE)
            sp.edit().putString("token", token).putString("baseUrl", baseUrl).apply()
        }
        catch (_: Throwable) {
        }
    }
}
fun checkImeEnabled(): Boolean {
    keepAssistComponentsReferenced()
    val ctx = UTSAndroid.getAppContext()
    if (ctx == null) {
        return false
    }
    try {
        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val enabledList = imm.getEnabledInputMethodList()
        for (i in 0 until enabledList.size) {
            val m = enabledList.get(i)
            if (m != null) {
                val id = m.getId()
                // Matches by substring of the input method id, so any enabled IME whose id
                // contains the service class name counts as the assist one.
                if (id.indexOf("AssistInputMethodService") >= 0) {
                    return true
                }
            }
        }
        // Only reached when no match was found: the ids of all enabled IMEs are sent as one JSON
        // string, and that is sent only if a baseUrl was stored.
        val raw = JSONArray()
        for (i in 0 until enabledList.size) {
            val m = enabledList.get(i)
            if (m != null) {
                raw.put(m.getId())
            }
        }
        assistTrack("assist_ime_miss", JSONObject(mapOf("raw" to raw.toString())))
    }
    catch (_: Throwable) {
    }
    return false
}
fun checkImeEnabledByJs(): Boolean {
    return checkImeEnabled()
}
fun getPermStatus(): AssistPermStatus {
    return AssistPermStatus(
        ime = checkImeEnabled()
    )
}
fun getPermStatusByJs(): AssistPermStatus {
    return getPermStatus()
}
fun syncAuthToStoreByJs(token: String, baseUrl: String): Unit {
    syncAuthToStore(token, baseUrl)
}
/**
 * A fresh main-looper Handler is made per call; fn always runs later in the queue, even when the
 * caller is already on the main thread.
 */
fun runOnMain(fn: () -> Unit): Unit {
    Handler(Looper.getMainLooper()).post(FnRunnable(fn))
}
fun toastMain(msg: String): Unit {
    runOnMain(fun(){
        val ctx = UTSAndroid.getAppContext()
        if (ctx != null) {
            Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()
        }
    }
    )
}
/**
 * Prefers the current activity; the app context fallback needs FLAG_ACTIVITY_NEW_TASK to start an
 * activity from a non-activity context, and this flag is added to the caller's Intent object.
 */
fun openIntent(it: Intent): Boolean {
    val act = UTSAndroid.getUniActivity()
    val ctx = UTSAndroid.getAppContext()
    try {
        if (act != null) {
            act.startActivity(it)
            return true
        }
        if (ctx != null) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(it)
            return true
        }
    }
    catch (_: Throwable) {
    }
    return false
}
/**
 * Only the kind "ime" is handled; any other kind returns false without opening anything.
 */
fun openPermSettings(kind: String): Boolean {
    try {
        if (kind == "ime") {
            return openIntent(Intent(Settings.ACTION_INPUT_METHOD_SETTINGS))
        }
    }
    catch (_: Throwable) {
    }
    return false
}
fun openPermSettingsByJs(kind: String): Boolean {
    return openPermSettings(kind)
}
/**
 * True means the picker was requested, not that the user chose the assist IME.
 */
fun showImePicker(): Boolean {
    val ctx = UTSAndroid.getAppContext()
    if (ctx == null) {
        return false
    }
    try {
        val imm = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showInputMethodPicker()
        return true
    }
    catch (e: Throwable) {
        return false
    }
}
fun showImePickerByJs(): Boolean {
    return showImePicker()
}
fun getDeviceRomByJs(): String {
    return getDeviceRom()
}
/**
 * Each entry is trimmed and blanks are dropped; a missing or null entry becomes "" through
 * optString. For example ["  a ", "", "b"] gives ["a", "b"], and a null array gives an empty list.
 */
fun jsonArrayToList(arr: JSONArray?): UTSArray<String> {
    val out = UTSArray<String>()
    if (arr != null) {
        for (i in 0 until arr.length()) {
            val s = (arr.optString(i, "") ?: "").trim()
            if (s.length > 0) {
                out.push(s)
            }
        }
    }
    return out
}
/**
 * Returns the defaults (ok false, scene "general") for a null response, a code other than 0, or a
 * missing "code" or "data", since getInt and getJSONObject throw into the catch.
 */
fun parseGenerateResult(resp: JSONObject?): GenerateResult {
    var out = GenerateResult(
        ok = false,
        scene = "general",
        intent = "",
        standard = UTSArray<String>(),
        firm = UTSArray<String>(),
        rescueId = 0
    )
    if (resp == null) {
        return out
    }
    try {
        if (resp.getInt("code") != 0) {
            return out
        }
        val data = resp.getJSONObject("data")
        out = GenerateResult(
            ok = true,
            scene = data.optString("scene", "general"),
            intent = data.optString("intent", ""),
            standard = jsonArrayToList(data.optJSONArray("standard")),
            firm = jsonArrayToList(data.optJSONArray("firm")),
            rescueId = data.optInt("rescue_id", 0)
        )
        // ok is recomputed from content: code 0 with standard [] and firm ["x"] gives true, but
        // both lists empty gives false.
        out.ok = out.standard.length > 0 || out.firm.length > 0
        return out
    }
    catch (_: Throwable) {
    }
    return out
}
/**
 * Both keys are always present, with "" when there is no context, no stored value or a read error.
 */
fun getStoredAuth(): Map<String, String> {
    val out: Map<String, String> = Map<String, String>()
    out.set("token", "")
    out.set("baseUrl", "")
    val ctx = UTSAndroid.getAppContext()
    if (ctx != null) {
        try {
            val sp = ctx.getSharedPreferences("xw_assist", Context.MODE_PRIVATE)
            out.set("token", sp.getString("token", "") ?: "")
            out.set("baseUrl", sp.getString("baseUrl", "") ?: "")
        }
        catch (_: Throwable) {
        }
    }
    return out
}
/**
 * The callback is invoked exactly once, on the main thread. A code of 0 means no HTTP status was
 * obtained, and data is null when the body is missing or is not a JSON object.
 */
fun assistHttpPost(baseUrl: String, token: String, path: String, body: JSONObject, cb: (code: Number, data: JSONObject?) -> Unit): Unit {
    val task = FnRunnable(fun(){
        var code = 0
        var data: JSONObject? = null
        var conn: HttpURLConnection? = null
        try {
            val url = URL(baseUrl + path)
            conn = url.openConnection() as HttpURLConnection
            conn.setRequestMethod("POST")
            conn.setConnectTimeout(10000)
            conn.setReadTimeout(10000)
            conn.setRequestProperty("Content-Type", "application/json")
            if (token.length > 0) {
                conn.setRequestProperty("Authorization", "Bearer " + token)
            }
            conn.setDoOutput(true)
            val os = conn.getOutputStream()
            os.write(body.toString().toByteArray(Charsets.UTF_8))
            os.flush()
            os.close()
            code = conn.getResponseCode()
            // Non-2xx responses are read from the error stream, which can be null, so there may be
            // no body.
            val stream: InputStream? = if (code >= 200 && code <= 299) conn.getInputStream() else conn.getErrorStream()
            if (stream != null) {
                val reader = BufferedReader(InputStreamReader(stream, "utf-8"))
                val sb = StringBuilder()
                // Lines are joined without separators, which is enough for parsing a JSON body.
                var line = reader.readLine()
                while(line != null){
                    sb.append(line)
                    line = reader.readLine()
                }
                reader.close()
                try {
                    data = JSONObject(sb.toString())
                }
                catch (_: Throwable) {
                }
            }
        }
        catch (_: Throwable) {
        }
        finally {
            // Also on a failed write or read, so the connection is not left open.
            conn?.disconnect()
        }
        runOnMain(fun(){
            cb(code, data)
        }
        )
    }
    )
    Thread(task).start()
}
/**
 * Fire-and-forget event report tagged with page "rescue_assist". It returns silently when no
 * baseUrl is stored, and the response is ignored.
 */
fun assistTrack(eventName: String, params: JSONObject): Unit {
    val auth = getStoredAuth()
    val baseUrl = auth.get("baseUrl")
    if (baseUrl == null || baseUrl.length == 0) {
        return
    }
    val body = JSONObject(mapOf<String, Any>(
        "event_name" to eventName,
        "event_params" to params,
        "page" to "rescue_assist"
    ))
    assistHttpPost(baseUrl, auth.get("token") ?: "", "/api/events", body, fun(_code, _data){
    }
    )
}
/**
 * Lowercased Build.MANUFACTURER, or "" if it is null or reading it throws.
 */
fun getDeviceRom(): String {
    try {
        return (Build.MANUFACTURER ?: "").toLowerCase()
    }
    catch (_: Throwable) {
        return ""
    }
}
