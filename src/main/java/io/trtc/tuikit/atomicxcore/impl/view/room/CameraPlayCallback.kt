/*
 * Receives playback events for a remote camera stream started by VideoStreamManager and only
 * writes each one, with the user ID, to the manager's logger.
 */
package io.trtc.tuikit.atomicxcore.impl.view.room

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine

class CameraPlayCallback(
    private val manager: VideoStreamManager
) : TUIRoomDefine.PlayCallback {
    override fun onPlaying(userId: String) {
        manager.log.sendLog(0, "startPlayCameraStream onPlaying:userId:$userId")
    }

    override fun onLoading(userId: String) {
        manager.log.sendLog(0, "startPlayCameraStream onLoading:userId:$userId")
    }

    /**
     * Errors are logged at level 2 and the other events at level 0; nothing here retries or stops
     * playback.
     */
    override fun onPlayError(userId: String, error: TUICommonDefine.Error, message: String) {
        manager.log.sendLog(2, "startPlayCameraStream onPlayError:userId$userId, error$error, message$message")
    }
}
