package io.trtc.tuikit.atomicxcore.api.call

/**
 * 通话类型
 *
 * 标识通话使用的音视频类型
 */
enum class CallMediaType(val value: Int) {
    /** 纯语音通话 */
    Audio(0),
    /** 视频通话 */
    Video(1);
}
