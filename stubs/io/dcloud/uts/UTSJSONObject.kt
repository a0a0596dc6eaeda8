// Stand-in for the hybrid-app runtime's io.dcloud.uts.UTSJSONObject and _uO (a script's plain object).
package io.dcloud.uts

/**
 * A script object: the properties a subclass declares (the `...JSONObject` option types, anonymous
 * `object : UTSJSONObject() { var x = ... }` payloads) plus keys set at run time (`_uO`,
 * JSON.parse, `obj[key] = v`). A key that names a declared property reads and writes that property.
 */
open class UTSJSONObject {
    private val dynamic = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? {
        val field = declaredFields(javaClass)[key] ?: return dynamic[key]
        return field.get(this)
    }

    operator fun set(key: String, value: Any?) {
        val field = declaredFields(javaClass)[key]
        if (field != null) field.set(this, value) else dynamic[key] = value
    }

    /** The value under key if it is a string, else null. */
    fun getString(key: String): String? = get(key) as? String

    /** The value under key if it is an object, else null. */
    fun getJSON(key: String): UTSJSONObject? = get(key) as? UTSJSONObject

    /** Declared properties (functions left out) then run-time keys, in order. */
    fun toMap(): Map<String, Any?> {
        val map = Map<String, Any?>()
        for ((name, field) in declaredFields(javaClass)) {
            map[name] = field.get(this)
        }
        for ((key, value) in dynamic) {
            if (!map.containsKey(key)) map[key] = value
        }
        return map
    }
}

/** An object literal: the keys in the given order. */
fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
    val obj = UTSJSONObject()
    for ((key, value) in pairs) obj[key] = value
    return obj
}
