/*
 * JSON-object twin of SetRuddyLevelOptions, holding one required field.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

/**
 * 设置高亮（红润）级别选项接口
 *
 * @property ruddyLevel - 高亮（红润）级别
 */
open class SetRuddyLevelOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit, so reading it before assignment throws.
     */
    open lateinit var ruddyLevel: Number
}
