package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 设置音频路由选项接口
 * 
 * @property route - 音频路由类型
 */
open class SetAudioRouteOptions (
    @JsonNotNull open var route: String,
) : UTSObject()
