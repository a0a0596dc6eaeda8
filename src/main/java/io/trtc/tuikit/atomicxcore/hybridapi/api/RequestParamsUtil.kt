/*
 * Declares two callback type aliases for the same String-to-Unit function and three helpers that
 * each return request.params unchanged, without reading their other arguments.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest

typealias HybridCallback = (String) -> Unit
typealias HybridCompletion = (String) -> Unit

internal fun getRequestParams(request: HybridRequest, callback: (String) -> Unit): Map<String, Any>? = request.params

internal fun HybridRequest.getRequestParams(): Map<String, Any>? = params

object RequestParamsUtil {
    fun getRequestParams(
        request: HybridRequest,
        requestName: String,
        callback: (String) -> Unit,
        callbackName: String
    ): Map<String, Any>? {
        return request.params
    }
}
