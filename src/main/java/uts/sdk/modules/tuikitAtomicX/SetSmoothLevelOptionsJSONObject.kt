/*
 * JSON-object twin of SetSmoothLevelOptions, holding one required field.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

/**
 * 设置磨皮级别选项接口
 *
 * @property smoothLevel - 磨皮级别
 */
open class SetSmoothLevelOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit, so reading it before assignment throws.
     */
    open lateinit var smoothLevel: Number
}
