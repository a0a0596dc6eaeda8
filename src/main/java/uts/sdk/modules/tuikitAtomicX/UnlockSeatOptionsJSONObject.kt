/*
 * JSON-object form of UnlockSeatOptions; callbacks are untyped UTSCallback values.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UnlockSeatOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID: String

    /**
     * Lateinit: reading before assignment throws.
     */
    lateinit var seatIndex: Number

    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
