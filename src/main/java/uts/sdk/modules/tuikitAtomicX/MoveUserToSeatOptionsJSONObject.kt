/*
 * liveID, userID and targetIndex are lateinit and throw if read before being set; policy and both
 * callbacks start as null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class MoveUserToSeatOptionsJSONObject : UTSJSONObject() {
    open lateinit var liveID: String

    open lateinit var userID: String

    open lateinit var targetIndex: Number

    open var policy: String? = null

    open var success: UTSCallback? = null

    open var fail: UTSCallback? = null
}
