package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 设置管理员选项接口
 * 
 * @property liveID - 音视频房间 ID
 * @property userID - 用户 ID
 * @property success - 设置管理员成功回调
 * @property fail - 设置管理员失败回调
 */
open class SetAdministratorOptions (
    @JsonNotNull open var liveID: String,
    @JsonNotNull open var userID: String,
    open var success: (() -> Unit)? = null,
    open var fail: ((code: Number, message: String) -> Unit)? = null,
) : UTSObject()
