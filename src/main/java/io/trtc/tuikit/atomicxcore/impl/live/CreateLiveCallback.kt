/*
 * Completes a create-live request. On success it converts the engine's live info, stores it, tells
 * the live store factory and hands the stored value to the handler. On failure it turns live QoS
 * off and forwards the error code and message.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler

internal class CreateLiveCallback(
    private val store: LiveListStoreImpl,
    private val handler: LiveInfoCompletionHandler?
) : TUILiveListManager.LiveInfoCallback {
    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.error("createLive onError: $error, $message")
        store.enableLiveQos(false)
        handler?.onFailure(error.value, message)
    }

    override fun onSuccess(engineLiveInfo: TUILiveListManager.LiveInfo) {
        // The factory and the handler both get the value just written to the flow, so they see the
        // same LiveInfo as collectors.
        store.liveInfoFlow.value = toLiveInfo(engineLiveInfo)
        store.logger.info("createLive onSuccess,liveInfo:${store.liveInfoFlow.value}")
        LiveStoreFactory.instance.notifyLiveInfoUpdated(store.liveInfoFlow.value)
        handler?.onSuccess(store.liveInfoFlow.value)
    }
}
