package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * 设置当前用户信息选项接口
 *
 * @property userProfile - 要更新的用户信息
 * @property success - 设置用户信息成功回调
 * @property fail - 设置用户信息失败回调
 */
open class SetSelfInfoOptionsJSONObject : UTSJSONObject() {
    /**
     * userProfile is lateinit and throws if read before it is set.
     */
    open lateinit var userProfile: UserProfileParam
    /**
     * The callbacks are optional and untyped, unlike the lambdas in SetSelfInfoOptions.
     */
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
}
