package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * 发送文本消息选项接口
 *
 * @property liveID - 音视频房间 ID
 * @property text - 消息内容
 * @property extensionInfo - 扩展信息
 * @property success - 消息发送成功回调
 * @property fail - 消息发送失败回调
 */
open class SendTextMessageOptionsJSONObject : UTSJSONObject() {
    /**
     * liveID and text are lateinit and throw if read unassigned; extensionInfo may stay null.
     */
    open lateinit var liveID: String
    open lateinit var text: String
    open var extensionInfo: String? = null
    /**
     * Success and fail are untyped UTSCallback values; either may be null and then is not called.
     */
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
}
