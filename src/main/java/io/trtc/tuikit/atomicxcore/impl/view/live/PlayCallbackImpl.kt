/*
 * Receives the room engine's playback events for remote users and only writes them to the view's
 * logger, tagged with the view's oid; no state changes.
 */
package io.trtc.tuikit.atomicxcore.impl.view.live

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.view.LiveCoreView

class PlayCallbackImpl(private val view: LiveCoreView) : TUIRoomDefine.PlayCallback {
    override fun onLoading(userId: String) {
        view.logger.sendLog(0, "oid:${view.oid}, onLoading:userId$userId")
    }

    /**
     * Errors are logged at level 2, while loading and playing are logged at level 0. A null user,
     * error or message is printed as null.
     */
    override fun onPlayError(userId: String?, error: TUICommonDefine.Error?, message: String?) {
        view.logger.sendLog(
            2,
            "oid:${view.oid}, onPlayError:userId$userId, error$error, message$message"
        )
    }

    override fun onPlaying(userId: String) {
        view.logger.sendLog(0, "oid:${view.oid}, onPlaying:userId$userId")
    }
}
