/*
 * Identifies a listener by store and name, plus optional type, room, listener ID and parameters.
 * toJson turns these fields into a JSON object string through the shared Gson instance.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

data class HybridListenerKey(
    val type: String? = null,
    val store: String,
    val name: String,
    val roomID: String? = null,
    val listenerID: String? = null,
    val params: Map<String, Any>? = null,
) {

    fun toJson(): String {
        val json = JsonObject()
        json.addProperty("type", type)
        json.addProperty("store", store)
        json.addProperty("name", name)
        // Absent optional values are stored as JsonNull in the tree. Whether they appear in the
        // final string depends on how the shared Gson is configured.
        json.add("roomID", roomID?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE)
        json.add("listenerID", listenerID?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE)
        // The params map becomes a nested JSON tree instead of a flat string.
        json.add("params", params?.let { sharedGson.toJsonTree(it) } ?: JsonNull.INSTANCE)
        return sharedGson.toJson(json)
    }
}
