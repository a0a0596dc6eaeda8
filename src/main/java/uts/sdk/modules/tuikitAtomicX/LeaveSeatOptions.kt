/*
 * Options with one required liveID marked @JsonNotNull, and optional success and fail callbacks
 * that are both null by default.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class LeaveSeatOptions (
    @JsonNotNull
    open var liveID:String,
    open var success: (() -> Unit)? = null,
    open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
) : UTSObject()
