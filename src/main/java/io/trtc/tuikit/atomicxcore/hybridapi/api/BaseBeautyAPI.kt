/*
 * Forwards beauty settings from bridge requests to the shared BaseBeautyStore, reading each level
 * as a float and using 0 when the key is missing or not numeric. Reset clears the store without
 * reading parameters. Each method answers success right after its store call returns.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.device.BaseBeautyStore
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

class BaseBeautyAPI(private val context: Context) {

    fun reset(request: HybridRequest, callback: (String) -> Unit) {
        BaseBeautyStore.shared().reset()
        callback(HybridResponse.success(request.api))
    }

    fun setRuddyLevel(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        // Integer and fractional inputs both pass through Number.toFloat, so 5 becomes 5.0f, and
        // no clamping happens before the store receives the value.
        val ruddyLevel = (requestParams?.get("ruddyLevel") as? Number)?.toFloat() ?: 0f
        BaseBeautyStore.shared().setRuddyLevel(ruddyLevel)
        callback(HybridResponse.success(request.api))
    }

    fun setSmoothLevel(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        val smoothLevel = (requestParams?.get("smoothLevel") as? Number)?.toFloat() ?: 0f
        BaseBeautyStore.shared().setSmoothLevel(smoothLevel)
        callback(HybridResponse.success(request.api))
    }

    fun setWhitenessLevel(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        val whitenessLevel = (requestParams?.get("whitenessLevel") as? Number)?.toFloat() ?: 0f
        BaseBeautyStore.shared().setWhitenessLevel(whitenessLevel)
        callback(HybridResponse.success(request.api))
    }
}
