/*
 * Options with two @JsonNotNull strings, liveID and userID, set through the constructor; the
 * no-argument success and code-and-message fail callbacks are optional.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class KickUserOutOfSeatOptions (
    @JsonNotNull
    open var liveID:String,
    @JsonNotNull
    open var userID:String,
    open var success: (() -> Unit)? = null,
    open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
) : UTSObject()
