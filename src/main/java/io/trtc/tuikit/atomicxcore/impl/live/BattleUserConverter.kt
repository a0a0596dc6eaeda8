/*
 * Turns a battle participant from TUILiveBattleManager into a SeatUserInfo, and a null user yields
 * a default SeatUserInfo. Fields the battle record lacks are fixed: role GENERAL_USER, camera and
 * microphone OFF but allowed to open, and roomId reused as liveID.
 */
package io.trtc.tuikit.atomicxcore.impl.live

import com.tencent.cloud.tuikit.engine.extension.TUILiveBattleManager
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.live.Role
import io.trtc.tuikit.atomicxcore.api.live.SeatUserInfo

internal object BattleUserConverter {

    fun toSeatUserInfo(user: TUILiveBattleManager.BattleUser?): SeatUserInfo {
        if (user == null) return SeatUserInfo()
        return SeatUserInfo(
            userID = user.userId,
            userName = user.userName,
            avatarURL = user.avatarUrl,
            role = Role.GENERAL_USER,
            liveID = user.roomId,
            microphoneStatus = DeviceStatus.OFF,
            allowOpenMicrophone = true,
            cameraStatus = DeviceStatus.OFF,
            allowOpenCamera = true,
        )
    }
}
