/*
 * JSON-object twin of SetAudioReverbTypeOptions, holding one required field.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

/**
 * 设置音效混响类型选项接口
 *
 * @property reverbType - 混响类型
 */
open class SetAudioReverbTypeOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit, so reading it before assignment throws.
     */
    open lateinit var reverbType: String
}
