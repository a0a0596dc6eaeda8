package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * 发送点赞选项接口
 *
 * @property liveID - 音视频房间 ID
 * @property count - 点赞数量
 * @property success - 发送成功回调
 * @property fail - 发送失败回调
 */
open class SendLikeOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading liveID or count before either is assigned throws
     * UninitializedPropertyAccessException, since lateinit has no default.
     */
    open lateinit var liveID: String
    open lateinit var count: Number
    /**
     * A UTSCallback, not a typed lambda, so the caller checks arguments at invoke time.
     */
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
}
