/*
 * Exposes the device controls of the DeviceStore.shared() singleton to hybrid-bridge requests, one
 * public method per request name. These cover camera, microphone, audio route, volumes, mirroring,
 * video quality, screen share and reset. Each method reads optional params with safe casts and
 * defaults, calls the store, and answers through the callback with a HybridResponse keyed by
 * request.api. Only opening the camera and the microphone wait on a CompletionHandler and can
 * report failure. Every other method reports success as soon as its store call returns.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.api

import android.content.Context
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.AudioRoute
import io.trtc.tuikit.atomicxcore.api.device.DeviceStore
import io.trtc.tuikit.atomicxcore.api.device.MirrorType
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridRequest
import io.trtc.tuikit.atomicxcore.hybridapi.bridge.HybridResponse

class DeviceAPI(private val context: Context) {
    fun openLocalCamera(request: HybridRequest, callback: HybridCallback) {
        val params = request.params

        // isFront defaults to true, so a missing or non-Boolean value opens the front camera.
        val isFront = params?.get("isFront") as? Boolean ?: true
        // The reply is sent only when the store invokes the handler, and a failure forwards the
        // store's own code and description.
        DeviceStore.shared().openLocalCamera(isFront, object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }
        })
    }


    fun closeLocalCamera(request: HybridRequest, callback: HybridCallback) {
        DeviceStore.shared().closeLocalCamera()
        // Success is reported straight after the call, since closeLocalCamera gives back no result
        // to wait on.
        callback(HybridResponse.success(request.api))
    }

    fun openLocalMicrophone(request: HybridRequest, callback: HybridCallback) {
        // As with the camera, the reply waits for the store's handler and may be a failure.
        DeviceStore.shared().openLocalMicrophone(object : CompletionHandler {
            override fun onSuccess() {
                callback(HybridResponse.success(request.api))
            }

            override fun onFailure(code: Int, desc: String) {
                callback(HybridResponse.failure(request.api, code, desc))
            }

        })
    }

    fun closeLocalMicrophone(request: HybridRequest, callback: HybridCallback) {
        DeviceStore.shared().closeLocalMicrophone()
        callback(HybridResponse.success(request.api))
    }

    fun switchCamera(request: HybridRequest, callback: HybridCallback) {
        val params = request.params
        // Same default as opening: the front camera unless isFront is explicitly false.
        val isFront = params?.get("isFront") as? Boolean ?: true
        DeviceStore.shared().switchCamera(isFront)

        callback(HybridResponse.success(request.api))
    }

    fun updateVideoQuality(request: HybridRequest, callback: HybridCallback) {
        val params = request.params
        // Any Number is truncated by toInt, so 2.7 becomes 2. A missing value gives 1, and
        // VideoQuality.parse maps the int.
        val quality = (params?.get("quality") as? Number)?.toInt() ?: 1

        DeviceStore.shared().updateVideoQuality(VideoQuality.parse(quality))
        callback(HybridResponse.success(request.api))
    }

    fun setAudioRoute(request: HybridRequest, callback: HybridCallback) {
        val params = request.params
        // A missing or non-numeric audioRoute gives 0, which AudioRoute.parse maps.
        val route = (params?.get("audioRoute") as? Number)?.toInt() ?: 0

        DeviceStore.shared().setAudioRoute(AudioRoute.parse(route))
        callback(HybridResponse.success(request.api))
    }

    fun setOutputVolume(request: HybridRequest, callback: HybridCallback) {
        val params = request.params
        // The int is passed as is with no range check here, so 150 reaches the store as 150. A
        // missing volume sends 0.
        val volume = (params?.get("volume") as? Number)?.toInt() ?: 0

        DeviceStore.shared().setOutputVolume(volume)
        callback(HybridResponse.success(request.api))
    }

    fun switchMirror(request: HybridRequest, callback: HybridCallback) {
        val params = request.params
        // A missing or non-numeric mirrorType gives 0, which MirrorType.parse maps.
        val mirrorType = (params?.get("mirrorType") as? Number)?.toInt() ?: 0

        DeviceStore.shared().switchMirror(MirrorType.parse(mirrorType))
        callback(HybridResponse.success(request.api))
    }

    fun setCaptureVolume(request: HybridRequest, callback: HybridCallback) {
        val params = request.params
        // Same handling as output volume: the value is truncated to an int, and a missing volume
        // sends 0.
        val volume = (params?.get("volume") as? Number)?.toInt() ?: 0

        DeviceStore.shared().setCaptureVolume(volume)
        callback(HybridResponse.success(request.api))
    }

    fun startScreenShare(request: HybridRequest, callback: HybridCallback) {
        DeviceStore.shared().startScreenShare()
        callback(HybridResponse.success(request.api))
    }

    fun stopScreenShare(request: HybridRequest, callback: HybridCallback) {
        DeviceStore.shared().stopScreenShare()
        callback(HybridResponse.success(request.api))
    }

    fun reset(request: HybridRequest, callback: HybridCallback) {
        // reset reads no params and always replies with success.
        DeviceStore.shared().reset()
        callback(HybridResponse.success(request.api))
    }
}
