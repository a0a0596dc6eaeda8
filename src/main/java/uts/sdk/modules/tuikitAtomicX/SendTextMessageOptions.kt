package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 发送文本消息选项接口
 * 
 * @property liveID - 音视频房间 ID
 * @property text - 消息内容
 * @property extensionInfo - 扩展信息
 * @property success - 消息发送成功回调
 * @property fail - 消息发送失败回调
 */
open class SendTextMessageOptions (
    @JsonNotNull open var liveID: String,
    @JsonNotNull open var text: String,
    open var extensionInfo: String? = null,
    open var success: (() -> Unit)? = null,
    open var fail: ((code: Number, message: String) -> Unit)? = null,
) : UTSObject()
