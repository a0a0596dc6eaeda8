/*
 * JSON-object form of the custom message arguments, with three lateinit string fields and untyped
 * UTSCallback callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SendCustomMessageOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID: String
    lateinit var businessID: String
    lateinit var data: String
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
