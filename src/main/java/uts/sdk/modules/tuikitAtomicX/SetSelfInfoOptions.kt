package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 设置当前用户信息选项接口
 * 
 * @property userProfile - 要更新的用户信息
 * @property success - 设置用户信息成功回调
 * @property fail - 设置用户信息失败回调
 */
open class SetSelfInfoOptions (
    @JsonNotNull open var userProfile: UserProfileParam,
    open var success: (() -> Unit)? = null,
    open var fail: ((code: Number, message: String) -> Unit)? = null,
) : UTSObject()
