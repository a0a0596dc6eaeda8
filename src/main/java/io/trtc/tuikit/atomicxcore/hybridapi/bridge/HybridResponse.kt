/*
 * Wraps an API name, a result code, an optional message and data into one object, and serializes
 * the whole object with the shared Gson instance.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.bridge

import io.trtc.tuikit.atomicxcore.hybridapi.json.sharedGson

data class HybridResponse(
    val api: String,
    val code: Int,
    val message: String? = null,
    val data: Any? = null,
) {
    fun toJson(): String = sharedGson.toJson(this)

    companion object {
        // Code 0 marks success. Unlike failure, the message is left null and only data is carried.
        fun success(api: String, data: Any? = null): String {
            return HybridResponse(api = api, code = 0, data = data).toJson()
        }

        fun failure(api: String, code: Int, message: String, data: Any? = null): String {
            return HybridResponse(api = api, code = code, message = message, data = data).toJson()
        }
    }
}
