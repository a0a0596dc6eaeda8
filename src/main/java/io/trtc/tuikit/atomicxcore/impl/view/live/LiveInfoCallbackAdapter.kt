/*
 * Adapts a LiveInfoCompletionHandler result onto an optional TUILiveListManager.LiveInfoCallback,
 * but first pushes the outcome into the view. A failure reports the view's live as stopped, and a
 * success updates the view's core state; only after that is the caller's callback told.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager
import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated
import io.trtc.tuikit.atomicxcore.impl.live.toTuiLiveInfo

/**
 * LiveInfoCompletionHandler → TUILiveListManager.LiveInfoCallback。
 * 失败时通过 [liveCoreView] 的 `callbackHandler` 通知，成功时先更新 `coreStateProvider` 再转换为 TUI 的 LiveInfo 回调。
 */
internal class LiveInfoCallbackAdapter(
    private val liveCoreView: LiveCoreViewDeprecated,
    private val callback: TUILiveListManager.LiveInfoCallback?,
) : LiveInfoCompletionHandler {
    override fun onFailure(code: Int, desc: String) {
        // The stop notice is sent even when callback is null, and it uses the view's own liveID
        // rather than anything from the failure.
        liveCoreView.callbackHandler.onLiveStopped(liveCoreView.liveID)
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess(liveInfo: LiveInfo) {
        // The state update runs before the conversion and forwarding, so it happens even when no
        // callback was given.
        liveCoreView.coreStateProvider.onLiveInfoUpdated(liveInfo)
        callback?.onSuccess(toTuiLiveInfo(liveInfo))
    }
}
