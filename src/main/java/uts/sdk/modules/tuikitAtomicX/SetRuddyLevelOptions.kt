package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 设置高亮（红润）级别选项接口
 * 
 * @property ruddyLevel - 高亮（红润）级别
 */
open class SetRuddyLevelOptions (
    @JsonNotNull open var ruddyLevel: Number,
) : UTSObject()
