/*
 * Relays a CompletionHandler's success or failure to a nullable TUIRoomDefine.ActionCallback
 * through the matching callback method.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.CompletionHandler

/**
 * Result notifier for TUIRoomDefine.ActionCallback.
 * Internal implementation detail - not exposed to external consumers.
 */
internal class ActionResultNotifier(
    private val callback: TUIRoomDefine.ActionCallback?
) : CompletionHandler {

    /**
     * If no callback was supplied, the success is not reported anywhere.
     */
    override fun onSuccess() {
        callback?.onSuccess()
    }

    /**
     * Converts code with Error.fromInt because ActionCallback.onError takes the enum type. A null
     * callback discards the failure.
     */
    override fun onFailure(code: Int, desc: String) {
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

}
