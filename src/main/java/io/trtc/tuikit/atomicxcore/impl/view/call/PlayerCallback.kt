/*
 * Reports playback events for a participant's stream to the host view's logger. Playing and
 * loading are sent with 0, and errors with 2.
 */
package io.trtc.tuikit.atomicxcore.impl.view.call

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine

internal class PlayerCallback(
    private val host: CallParticipantView,
) : TUICommonDefine.PlayCallback {

    override fun onPlaying(userId: String?) {
        host.logger.sendLog(0, "onPlaying userId=$userId")
    }

    override fun onLoading(userId: String?) {
        host.logger.sendLog(0, "onLoading userId=$userId")
    }

    override fun onError(userId: String?, errorCode: Int, errorMsg: String?) {
        // Unlike the other two events, this line omits userId.
        host.logger.sendLog(2, "onError code=$errorCode message=$errorMsg")
    }
}
