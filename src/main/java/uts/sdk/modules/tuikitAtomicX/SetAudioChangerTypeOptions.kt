package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 设置音效变声类型选项接口
 * 
 * @property changerType - 变声类型
 */
open class SetAudioChangerTypeOptions (
    @JsonNotNull open var changerType: String,
) : UTSObject()
