// Stand-in for the uni-app runtime (io.dcloud.uts), which no registry serves: only the types and
// functions that the xwAssist module calls, written from those calls.
package io.dcloud.uts

import android.app.Activity
import android.content.Context

/** Marks a field that the host's JSON bridge always fills. */
annotation class JsonNotNull

/** Base of the objects that the module hands back to the app's pages. */
open class UTSObject

/** The pages' array: a list with a numeric length. */
open class UTSArray<E> : ArrayList<E>() {
    val length: Number
        get() = size

    fun push(item: E): Number {
        add(item)
        return size
    }
}

/** The pages' Map: get gives null for a missing key. */
open class Map<K, V> : LinkedHashMap<K, V>() {
    fun set(key: K, value: V): Map<K, V> {
        put(key, value)
        return this
    }
}

fun <T> _uA(vararg items: T): UTSArray<T> {
    val out = UTSArray<T>()
    out.addAll(items)
    return out
}

operator fun Number.compareTo(other: Number): Int = toDouble().compareTo(other.toDouble())

fun String.toLowerCase(): String = lowercase()

/** Hands out what the host gave it: the application context and the current activity. */
object UTSAndroid {
    private var appContext: Context? = null
    private var uniActivity: Activity? = null

    fun getAppContext(): Context? = appContext

    fun getUniActivity(): Activity? = uniActivity

    fun setAppContext(context: Context?) {
        appContext = context
    }

    fun setUniActivity(activity: Activity?) {
        uniActivity = activity
    }
}
