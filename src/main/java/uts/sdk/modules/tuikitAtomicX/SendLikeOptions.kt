package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 发送点赞选项接口
 * 
 * @property liveID - 音视频房间 ID
 * @property count - 点赞数量
 * @property success - 发送成功回调
 * @property fail - 发送失败回调
 */
open class SendLikeOptions (
    @JsonNotNull open var liveID: String,
    @JsonNotNull open var count: Number,
    open var success: (() -> Unit)? = null,
    open var fail: ((code: Number, message: String) -> Unit)? = null,
) : UTSObject()
