/*
 * Holds the liveID to disconnect from, with success and fail callbacks that default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DisconnectOptions (
    @JsonNotNull
    var liveID: String,

    var success: (() -> Unit)? = null,

    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
