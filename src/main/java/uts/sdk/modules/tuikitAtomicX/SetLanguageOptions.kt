package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 设置翻译语言选项接口
 * 
 * @property liveID - 直播间 ID
 * @property language - 要翻译的语言
 */
open class SetLanguageOptions (
    @JsonNotNull open var liveID: String,
    @JsonNotNull open var language: String,
) : UTSObject()
