/*
 * Completes a join by storing the converted live info in the store, announcing it through
 * LiveStoreFactory, and returning it to the handler.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler

class JoinLiveCallback(
    private val store: LiveListStoreImpl,
    private val handler: LiveInfoCompletionHandler?
) : TUILiveListManager.LiveInfoCallback {
    override fun onSuccess(engineLiveInfo: TUILiveListManager.LiveInfo) {
        store.liveInfoFlow.value = toLiveInfo(engineLiveInfo)
        store.logger.info("joinLive onSuccess,liveInfo:${store.liveInfoFlow.value}")

        // Runs after liveInfoFlow is set, so the factory and the handler receive the same stored
        // value.
        LiveStoreFactory.instance.notifyLiveInfoUpdated(store.liveInfoFlow.value)

        handler?.onSuccess(store.liveInfoFlow.value)
    }

    override fun onError(error: TUICommonDefine.Error, message: String) {
        store.logger.error("joinLive onError: $error, $message")
        // On failure the store's live QoS is switched off before the error is forwarded.
        store.enableLiveQos(false)

        handler?.onFailure(error.value, message)
    }
}
