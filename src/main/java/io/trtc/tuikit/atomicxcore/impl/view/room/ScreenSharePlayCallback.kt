/*
 * Receives playback events for a remote screen-share stream started by VideoStreamManager and only
 * writes each one, with the user ID, to the manager's logger.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

class ScreenSharePlayCallback(
    private val manager: VideoStreamManager
) : TUIRoomDefine.PlayCallback {
    override fun onPlaying(userId: String) {
        manager.log.sendLog(0, "startPlayScreenShareStream onPlaying:userId:$userId")
    }

    override fun onLoading(userId: String) {
        manager.log.sendLog(0, "startPlayScreenShareStream onLoading:userId:$userId")
    }

    /**
     * Errors are logged at level 2 and the other events at level 0; playback is neither retried
     * nor stopped here.
     */
    override fun onPlayError(userId: String, error: TUICommonDefine.Error, message: String) {
        manager.log.sendLog(2, "startPlayScreenShareStream onPlayError:userId$userId, error$error, message$message")
    }
}
