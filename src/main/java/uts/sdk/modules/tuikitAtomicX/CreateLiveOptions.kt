/*
 * Holds the required liveInfo for creating a live session; success receives a liveID string, and
 * fail receives an error code and message.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CreateLiveOptions (
    @JsonNotNull
    var liveInfo: LiveInfoParam,

    var success: ((liveID: String) -> Unit)? = null,

    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
