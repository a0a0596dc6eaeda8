/*
 * Routes a LiveInfoCompletionHandler result to the deprecated view and to an optional
 * TUILiveListManager.LiveInfoCallback. The view is updated before the callback is notified.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.extension.TUILiveListManager

import io.trtc.tuikit.atomicxcore.api.live.LiveInfo
import io.trtc.tuikit.atomicxcore.api.live.LiveInfoCompletionHandler
import io.trtc.tuikit.atomicxcore.api.live.deprecated.LiveCoreViewDeprecated
import io.trtc.tuikit.atomicxcore.impl.live.toTuiLiveInfo

class LiveInfoCallbackHandler(
    @JvmField val deprecatedView: LiveCoreViewDeprecated,
    @JvmField val callback: TUILiveListManager.LiveInfoCallback?
) : LiveInfoCompletionHandler {
    override fun onFailure(code: Int, desc: String) {
        // On failure, the view is first told that its live, identified by its current liveID, has
        // stopped.
        deprecatedView.callbackHandler.onLiveStopped(deprecatedView.liveID)
        callback?.onError(TUICommonDefine.Error.fromInt(code), desc)
    }

    override fun onSuccess(liveInfo: LiveInfo) {
        // The core state provider gets the new LiveInfo first. The callback then receives it
        // converted by toTuiLiveInfo.
        deprecatedView.coreStateProvider.onLiveInfoUpdated(liveInfo)
        callback?.onSuccess(toTuiLiveInfo(liveInfo))
    }
}
