package io.trtc.tuikit.atomicxcore.api.call

/**
 * 音视频通话监听器，主要用于监听通话的请求、接通和结束等事件。
 */
abstract class CallListener {
    /**
     * 收到一通新的通话时触发，仅被邀请者收到。
     *
     * @param callId 本次通话的唯一标识。
     * @param mediaType 本次通话的音视频类型（[CallMediaType]，语音或视频）。
     * @param userData 请求方设置的扩展信息（可为空）。
     */
    open fun onCallReceived(callId: String, mediaType: CallMediaType, userData: String) {}

    /**
     * 主叫/被叫双方接入通话时触发（断网重连会再次触发本事件）。
     *
     * @param callId 本次通话的唯一标识。
     * @param mediaType 本次通话的音视频类型（[CallMediaType]，语音或视频）。
     */
    open fun onCallStarted(callId: String, mediaType: CallMediaType) {}

    /**
     * 通话结束时触发，被邀请者、主叫同时会收到事件。
     *
     * @param callId 本次通话的唯一标识。
     * @param mediaType 本次通话的音视频类型（[CallMediaType]，语音或视频）。
     * @param reason 通话结束原因（[CallEndReason]）。
     * @param userId 通话挂断者用户 ID。
     */
    open fun onCallEnded(callId: String, mediaType: CallMediaType, reason: CallEndReason, userId: String) {}
}
