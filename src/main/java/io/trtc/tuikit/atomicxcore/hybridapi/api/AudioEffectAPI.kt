/*
 * Maps bridge requests onto the shared AudioEffectStore. Each method reads its argument from the
 * request parameters and falls back to zero or false when the key is absent or of the wrong type.
 * It then forwards the value to the store and reports success. No store result is awaited, so a
 * success response only means the store call was made.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.device.AudioChangerType
import io.trtc.tuikit.atomicxcore.api.device.AudioEffectStore
import io.trtc.tuikit.atomicxcore.api.device.AudioReverbType
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

class AudioEffectAPI(private val context: Context) {

    fun reset(request: HybridRequest, callback: (String) -> Unit) {
        AudioEffectStore.shared().reset()
        callback(HybridResponse.success(request.api))
    }

    fun setAudioChangerType(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        // Any numeric type is accepted and truncated to an integer, so 2.7 becomes 2, and
        // AudioChangerType.parse then maps that integer to an enum value.
        val changerTypeValue = (requestParams?.get("changerType") as? Number)?.toInt() ?: 0
        val changerType = AudioChangerType.parse(changerTypeValue)
        AudioEffectStore.shared().setAudioChangerType(changerType)
        callback(HybridResponse.success(request.api))
    }

    fun setAudioReverbType(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        val reverbTypeValue = (requestParams?.get("reverbType") as? Number)?.toInt() ?: 0
        val reverbType = AudioReverbType.parse(reverbTypeValue)
        AudioEffectStore.shared().setAudioReverbType(reverbType)
        callback(HybridResponse.success(request.api))
    }

    fun setVoiceEarMonitorEnable(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        val enable = requestParams?.get("enable") as? Boolean ?: false
        AudioEffectStore.shared().setVoiceEarMonitorEnable(enable)
        callback(HybridResponse.success(request.api))
    }

    fun setVoiceEarMonitorVolume(request: HybridRequest, callback: (String) -> Unit) {
        val requestParams = getRequestParams(request, callback)
        // A fractional volume such as 55.9 is truncated to 55, and no range check happens here, so
        // the value reaches the store unchanged.
        val volume = (requestParams?.get("volume") as? Number)?.toInt() ?: 0
        AudioEffectStore.shared().setVoiceEarMonitorVolume(volume)
        callback(HybridResponse.success(request.api))
    }
}
