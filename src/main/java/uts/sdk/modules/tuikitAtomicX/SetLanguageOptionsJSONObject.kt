package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

/**
 * 设置翻译语言选项接口
 *
 * @property liveID - 直播间 ID
 * @property language - 要翻译的语言
 */
open class SetLanguageOptionsJSONObject : UTSJSONObject() {
    /**
     * Both fields are lateinit and throw if read before being set.
     */
    open lateinit var liveID: String
    open lateinit var language: String
}
