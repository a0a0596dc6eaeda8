/*
 * One call participant's identity, display data, status and device state; status defaults to None,
 * both devices off.
 */
package io.trtc.tuikit.atomicxcore.api.call

data class CallParticipantInfo(
    var id: String = "",
    var name: String = "",
    var avatarURL: String = "",
    var remark: String = "",
    var status: CallParticipantStatus = CallParticipantStatus.None,
    var isMicrophoneOpened: Boolean = false,
    var isCameraOpened: Boolean = false,
)
