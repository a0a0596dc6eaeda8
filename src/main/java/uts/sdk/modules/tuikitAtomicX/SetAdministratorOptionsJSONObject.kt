package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * 设置管理员选项接口
 *
 * @property liveID - 音视频房间 ID
 * @property userID - 用户 ID
 * @property success - 设置管理员成功回调
 * @property fail - 设置管理员失败回调
 */
open class SetAdministratorOptionsJSONObject : UTSJSONObject() {
    /**
     * Both IDs are lateinit; reading either before assignment throws instead of returning null.
     */
    open lateinit var liveID: String
    open lateinit var userID: String
    /**
     * Callbacks are optional UTSCallback values with no fixed signature here.
     */
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
}
