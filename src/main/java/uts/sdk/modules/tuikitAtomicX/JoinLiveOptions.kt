/*
 * Options with a required liveID marked @JsonNotNull; success receives an info string, and fail
 * receives an error code and message.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class JoinLiveOptions (
    @JsonNotNull
    open var liveID:String,
    open var success: ((info: String) -> Unit)? = null,
    open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
) : UTSObject()
