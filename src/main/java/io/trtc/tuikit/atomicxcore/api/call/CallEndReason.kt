package io.trtc.tuikit.atomicxcore.api.call

/**
 * 通话结束原因
 *
 * 标识通话结束原因
 */
enum class CallEndReason(val value: Int) {

    /**
     * 无效值（不可取的值，用来规避一些语言获取枚举时的匹配问题）
     */
    Unknown(0),

    /**
     * 主叫/被叫正常挂断
     */
    Hangup(1),

    /**
     * 被叫拒接
     */
    Reject(2),

    /**
     * 主叫/被叫无响应（超时未接听）
     */
    NoResponse(3),

    /**
     * 邀请时我方不在线
     */
    Offline(4),

    /**
     * 邀请时对方正忙
     */
    LineBusy(5),

    /**
     * 主叫取消
     */
    Canceled(6),

    /**
     * 已在其它设备接听
     */
    OtherDeviceAccepted(7),

    /**
     * 已在其它设备拒绝
     */
    OtherDeviceReject(8),

    /**
     * 服务器结束通话
     */
    EndByServer(9)
}
