/*
 * JSON-object twin of SetAudioRouteOptions, holding one required field.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

/**
 * 设置音频路由选项接口
 *
 * @property route - 音频路由类型
 */
open class SetAudioRouteOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit, so reading it before assignment throws.
     */
    open lateinit var route: String
}
