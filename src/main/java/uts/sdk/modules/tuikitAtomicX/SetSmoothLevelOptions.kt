package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 设置磨皮级别选项接口
 * 
 * @property smoothLevel - 磨皮级别
 */
open class SetSmoothLevelOptions (
    @JsonNotNull open var smoothLevel: Number,
) : UTSObject()
