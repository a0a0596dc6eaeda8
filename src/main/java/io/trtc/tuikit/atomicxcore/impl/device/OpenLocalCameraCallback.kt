/*
 * Completes an openLocalCamera request. On success it marks the camera on, clears the error,
 * records the front-facing flag from mirrored and reapplies the stored mirror type. On failure it
 * marks the camera off and stores the mapped error. Both paths update the store before calling the
 * optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

internal class OpenLocalCameraCallback(
    private val store: DeviceStoreImpl,
    private val mirrored: Boolean,
    private val callback: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.logger.sendLog(0, "roomEngine openLocalCamera success")
        store.cameraStatus.value = DeviceStatus.ON
        store.cameraError.value = DeviceError.NO_ERROR
        store.isFrontCamera.value = mirrored
        // This runs after isFrontCamera is set and before the caller is notified, so the caller
        // sees the mirror already applied.
        store.applyMirror(store.mirrorType.value, mirrored)
        callback?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.cameraStatus.value = DeviceStatus.OFF
        store.cameraError.value = DeviceMapper.toDeviceError(error)
        store.logger.sendLog(2,
            "roomEngine openLocalCamera fail, error: $error, message: $message")
        callback?.onFailure(error.value, message)
    }
}
