/*
 * Converts video quality from the store's type to the room engine's, and turns engine errors and
 * device statuses into the store's device types. It works only on values and holds no state.
 */
package io.trtc.tuikit.atomicxcore.impl.device

import com.tencent.cloud.tuikit.engine.common.TUICommonDefine
import com.tencent.cloud.tuikit.engine.room.TUIRoomDefine
import io.trtc.tuikit.atomicxcore.api.device.DeviceError
import io.trtc.tuikit.atomicxcore.api.device.DeviceStatus
import io.trtc.tuikit.atomicxcore.api.device.VideoQuality

/**
 * Maps between the store's device types and the room engine's.
 */
internal object DeviceMapper {
    /**
     * One-to-one and exhaustive; a new VideoQuality constant has to be added here.
     */
    fun toTuiVideoQuality(quality: VideoQuality): TUIRoomDefine.VideoQuality {
        return when (quality) {
            VideoQuality.QUALITY_360P -> TUIRoomDefine.VideoQuality.QUALITY_360P
            VideoQuality.QUALITY_540P -> TUIRoomDefine.VideoQuality.QUALITY_540P
            VideoQuality.QUALITY_720P -> TUIRoomDefine.VideoQuality.QUALITY_720P
            VideoQuality.QUALITY_1080P -> TUIRoomDefine.VideoQuality.QUALITY_1080P
        }
    }

    /**
     * An empty camera or microphone gives NO_DEVICE_DETECTED. The three admin-permission errors
     * give NO_SYSTEM_PERMISSION. Any other error gives UNKNOWN_ERROR.
     */
    fun toDeviceError(error: TUICommonDefine.Error): DeviceError {
        return when (error) {
            TUICommonDefine.Error.SUCCESS -> DeviceError.NO_ERROR
            TUICommonDefine.Error.CAMERA_OCCUPIED -> DeviceError.OCCUPIED_ERROR
            TUICommonDefine.Error.CAMERA_DEVICE_EMPTY,
            TUICommonDefine.Error.MICROPHONE_DEVICE_EMPTY -> DeviceError.NO_DEVICE_DETECTED
            TUICommonDefine.Error.OPEN_CAMERA_NEED_PERMISSION_FROM_ADMIN,
            TUICommonDefine.Error.OPEN_MICROPHONE_NEED_PERMISSION_FROM_ADMIN,
            TUICommonDefine.Error.OPEN_SCREEN_SHARE_NEED_PERMISSION_FROM_ADMIN -> DeviceError.NO_SYSTEM_PERMISSION
            else -> DeviceError.UNKNOWN_ERROR
        }
    }

    /**
     * Only OPENED maps to ON; null and every other status map to OFF.
     */
    fun toDeviceStatus(status: TUIRoomDefine.DeviceStatus?): DeviceStatus {
        return if (status == TUIRoomDefine.DeviceStatus.OPENED) DeviceStatus.ON else DeviceStatus.OFF
    }
}
