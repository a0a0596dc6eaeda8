/*
 * Holds liveID and userID with an isDisable flag that is false when omitted, plus optional success
 * and fail callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class DisableSendMessageOptions (
    @JsonNotNull
    var liveID: String,

    @JsonNotNull
    var userID: String,

    @JsonNotNull
    var isDisable: Boolean = false,

    var success: (() -> Unit)? = null,

    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
