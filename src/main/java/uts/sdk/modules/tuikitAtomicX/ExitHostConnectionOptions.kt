/*
 * Holds the liveID for leaving a host connection, with success and fail callbacks that default to
 * null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ExitHostConnectionOptions (
    @JsonNotNull
    var liveID: String,

    var success: (() -> Unit)? = null,

    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
