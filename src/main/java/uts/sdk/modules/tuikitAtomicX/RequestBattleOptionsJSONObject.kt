/*
 * Mirrors the battle request fields as a UTSJSONObject, with its callbacks held as untyped
 * UTSCallback values.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RequestBattleOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading any lateinit field before it is assigned throws.
     */
    lateinit var liveID: String
    lateinit var config: BattleConfigParam
    lateinit var userIDList: UTSArray<String>
    lateinit var timeout: Number
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
