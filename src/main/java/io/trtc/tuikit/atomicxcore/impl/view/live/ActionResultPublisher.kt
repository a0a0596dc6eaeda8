/*
 * Maps each CompletionHandler outcome onto a TUIRoomDefine.ActionCallback, which may be null, by
 * calling onSuccess or onError.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Result publisher for TUIRoomDefine.ActionCallback.
 * Internal implementation detail - not exposed to external consumers.
 */
internal class ActionResultPublisher(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    /**
     * The safe call skips reporting when callback is null.
     */
    override fun onSuccess() {
        callback?.onSuccess()
    }

    /**
     * The integer code is turned into a TUICommonDefine.Error with fromInt before onError runs,
     * and desc is not changed.
     */
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

}
