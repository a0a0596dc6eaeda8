/*
 * JSON-object form of the gift arguments, in which count is a lateinit Number that throws if read
 * before assignment.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class SendGiftOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID: String
    lateinit var giftID: String
    lateinit var count: Number
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
