/*
 * Holds the liveID and userID for closing a remote microphone, plus optional success and fail
 * callbacks that default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class CloseRemoteMicrophoneOptions (
    @JsonNotNull
    var liveID: String,

    @JsonNotNull
    var userID: String,

    var success: (() -> Unit)? = null,

    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
