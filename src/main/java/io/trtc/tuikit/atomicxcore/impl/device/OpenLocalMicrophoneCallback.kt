/*
 * Completes an openLocalMicrophone room engine request by writing microphoneStatus and
 * microphoneError to the store, then relaying the outcome to the optional handler.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

internal class OpenLocalMicrophoneCallback(
    private val store: DeviceStoreImpl,
    private val callback: CompletionHandler?
) : TUIRoomDefine.ActionCallback {
    override fun onSuccess() {
        store.logger.sendLog(0, "roomEngine openLocalMicrophone success")
        store.microphoneStatus.value = DeviceStatus.ON
        store.microphoneError.value = DeviceError.NO_ERROR
        callback?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String?) {
        store.logger.sendLog(2,
            "roomEngine openLocalMicrophone fail, error: $error, message: $message")
        // The store is updated before the handler runs, so a caller that reads state inside
        // onFailure sees OFF and the mapped error.
        store.microphoneStatus.value = DeviceStatus.OFF
        store.microphoneError.value = DeviceMapper.toDeviceError(error)
        // The engine may pass a null message; it is forwarded as an empty string.
        callback?.onFailure(error.value, message ?: "")
    }
}
