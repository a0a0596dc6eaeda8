/*
 * Sends each CompletionHandler outcome to an optional TUIRoomDefine.ActionCallback, keeping
 * success and failure apart.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Result emitter for TUIRoomDefine.ActionCallback.
 * Internal implementation detail - not exposed to external consumers.
 */
internal class ActionResultEmitter(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    /**
     * The safe call means a missing callback silently swallows the success.
     */
    override fun onSuccess() {
        callback?.onSuccess()
    }

    /**
     * The raw code is converted with Error.fromInt before onError, so the callback sees the enum
     * and not the integer.
     */
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

}
