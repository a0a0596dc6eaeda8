package io.trtc.tuikit.atomicxcore.api.call

/**
 * 通话方向
 *
 * 标识通话方向
 */
enum class CallDirection(val value: Int) {
    /**
     * 未知类型（无意义）
     */
    Unknown(0),

    /**
     * 未接来电
     */
    Missed(1),

    /**
     * 呼入
     */
    Incoming(2),

    /**
     * 呼出
     */
    Outgoing(3);
}
