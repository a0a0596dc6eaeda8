/*
 * Handles an openMicrophone call made through the engine's TUICommonDefine.Callback. It writes the
 * same store fields as OpenLocalMicrophoneCallback, but this interface reports errors as raw
 * integer codes.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus

/**
 * Engine callback for openMicrophone, response handler
 */
internal class OpenMicrophoneEngineCallback(
    private val store: DeviceStoreImpl,
    private val callback: CompletionHandler?
) : TUICommonDefine.Callback {

    override fun onSuccess() {
        store.logger.sendLog(0, "Response: callEngine openMicrophone success")
        store.microphoneStatus.value = DeviceStatus.ON
        store.microphoneError.value = DeviceError.NO_ERROR
        callback?.onSuccess()
    }

    override fun onError(errCode: Int, errMsg: String?) {
        store.logger.sendLog(2, "Response: callEngine openMicrophone failed code=$errCode, message=$errMsg")
        store.microphoneStatus.value = DeviceStatus.OFF
        // The raw code is turned into the engine enum with Error.fromInt so DeviceMapper can map
        // it, while the caller still gets the unchanged integer.
        store.microphoneError.value = DeviceMapper.toDeviceError(TUICommonDefine.Error.fromInt(errCode))
        // A null errMsg is forwarded as an empty string.
        callback?.onFailure(errCode, errMsg ?: "")
    }
}
