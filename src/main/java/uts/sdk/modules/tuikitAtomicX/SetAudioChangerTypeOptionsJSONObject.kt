/*
 * JSON-object twin of SetAudioChangerTypeOptions, holding one required field.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

/**
 * 设置音效变声类型选项接口
 *
 * @property changerType - 变声类型
 */
open class SetAudioChangerTypeOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit, so reading it before assignment throws.
     */
    open lateinit var changerType: String
}
