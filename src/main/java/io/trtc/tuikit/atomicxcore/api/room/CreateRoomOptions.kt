package io.trtc.tuikit.atomicxcore.api.room

/**
 * Options for creating a room
 */
data class CreateRoomOptions(
    /** Room name (optional) */
    var roomName: String = "",
    /** Room password (optional) */
    var password: String = "",
    /** Whether to disable microphone for all participants */
    var isAllMicrophoneDisabled: Boolean = false,
    /** Whether to disable camera for all participants */
    var isAllCameraDisabled: Boolean = false,
    /** Whether to disable screen share for all participants */
    var isAllScreenShareDisabled: Boolean = false,
    /** Whether to disable messages for all participants */
    var isAllMessageDisabled: Boolean = false
) {
}
