/*
 * JSON-object form of TakeSeatOptions; callbacks are untyped UTSCallback values.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class TakeSeatOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit: reading before assignment throws.
     */
    lateinit var liveID: String

    lateinit var seatIndex: Number

    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
