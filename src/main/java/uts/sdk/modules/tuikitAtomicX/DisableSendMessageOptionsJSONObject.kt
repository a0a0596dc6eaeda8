/*
 * JSON-object form; both ID fields are lateinit and throw if read before assignment, while
 * isDisable starts as false.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class DisableSendMessageOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID: String
    lateinit var userID: String
    var isDisable: Boolean = false
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
