/*
 * Turns room engine events about the local user into device store state: screen-share status, the
 * local audio level, a camera-occupied error and network quality. Each handler reads the local
 * user ID from the engine's self info when the event arrives, and entries for other users never
 * reach the store.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomEngine
import com.tencent.cloud.tuikit.engine.room.TUIRoomObserver
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.NetworkInfo
import io.trtc.tuikit.atomicxcore.api.device.NetworkQuality

internal class DeviceRoomObserver(private val store: DeviceStoreImpl) : TUIRoomObserver() {

    override fun onUserVideoStateChanged(
        userID: String,
        streamType: TUIRoomDefine.VideoStreamType,
        hasVideo: Boolean,
        reason: TUIRoomDefine.ChangeReason
    ) {
        val localUserId = TUIRoomEngine.getSelfInfo().userId
        if (userID == localUserId) {
            // Only the screen stream is tracked here; a change to the local camera stream does not
            // touch the store in this handler.
            if (streamType == TUIRoomDefine.VideoStreamType.SCREEN_STREAM) {
                store.screenShareStatus.value = if (hasVideo) DeviceStatus.ON else DeviceStatus.OFF
            }
        }
    }

    override fun onUserVoiceVolumeChanged(volumeMap: Map<String, Int>) {
        val localUserId = TUIRoomEngine.getSelfInfo().userId
        // A map without the local user's key keeps the previous level rather than resetting it,
        // e.g. {otherId: 40} changes nothing.
        volumeMap[localUserId]?.let { volume ->
            store.audioLevel.value = volume
        }
    }

    override fun onError(errorCode: TUICommonDefine.Error, message: String) {
        // Only CAMERA_OCCUPIED is stored; the empty else branch drops every other error code.
        when (errorCode) {
            TUICommonDefine.Error.CAMERA_OCCUPIED -> {
                store.cameraError.value = DeviceMapper.toDeviceError(errorCode)
            }
            else -> {}
        }
    }

    override fun onUserNetworkQualityChanged(networkQualityList: Map<String, TUICommonDefine.NetworkInfo>?) {
        // A null map, or one without the local user, leaves the last NetworkInfo in place. A null
        // userId is stored as an empty string.
        networkQualityList?.get(TUIRoomEngine.getSelfInfo().userId)?.let { networkInfo ->
            store.networkInfo.value = NetworkInfo(
                userID = networkInfo.userId ?: "",
                quality = when (networkInfo.quality) {
                    // Each engine quality maps to the public value of the same name; because this
                    // when is an expression, it must cover every engine constant.
                    TUICommonDefine.NetworkQuality.UNKNOWN -> NetworkQuality.UNKNOWN
                    TUICommonDefine.NetworkQuality.EXCELLENT -> NetworkQuality.EXCELLENT
                    TUICommonDefine.NetworkQuality.GOOD -> NetworkQuality.GOOD
                    TUICommonDefine.NetworkQuality.POOR -> NetworkQuality.POOR
                    TUICommonDefine.NetworkQuality.BAD -> NetworkQuality.BAD
                    TUICommonDefine.NetworkQuality.VERY_BAD -> NetworkQuality.VERY_BAD
                    TUICommonDefine.NetworkQuality.DOWN -> NetworkQuality.DOWN
                },
                upLoss = networkInfo.upLoss,
                downLoss = networkInfo.downLoss,
                delay = networkInfo.delay
            )
        }
    }
}
