/*
 * liveID and seatIndex are lateinit, so reading either before it is set throws; both UTSCallback
 * fields start as null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class LockSeatOptionsJSONObject : UTSJSONObject() {
    open lateinit var liveID: String

    open lateinit var seatIndex: Number

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
