/*
 * Completes an openLocalCamera request that reapplies the current mirror type, always passing true
 * as the second applyMirror argument. Unlike OpenLocalCameraCallback, it leaves cameraStatus,
 * cameraError and isFrontCamera untouched on both success and failure.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Callback for openLocalCamera that applies the current mirror type only on success.
 */
internal class OpenLocalCameraMirrorCallback(
    private val store: DeviceStoreImpl,
    private val callback: CompletionHandler?
) : TUIRoomDefine.ActionCallback {

    override fun onSuccess() {
        store.logger.sendLog(0, "roomEngine openLocalCamera success")
        store.applyMirror(store.mirrorType.value, true)
        callback?.onSuccess()
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.sendLog(2,
            "roomEngine openLocalCamera fail, error: $error, message: $message")
        callback?.onFailure(error.value, message)
    }
}
