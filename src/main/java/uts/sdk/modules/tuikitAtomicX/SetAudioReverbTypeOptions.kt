package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 设置音效混响类型选项接口
 * 
 * @property reverbType - 混响类型
 */
open class SetAudioReverbTypeOptions (
    @JsonNotNull open var reverbType: String,
) : UTSObject()
