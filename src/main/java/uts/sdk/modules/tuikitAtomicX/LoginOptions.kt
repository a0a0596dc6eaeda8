/*
 * Requires sdkAppID, userID and userSig, each marked JsonNotNull; the success and fail callbacks
 * are optional and default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class LoginOptions(
    @JsonNotNull
    var sdkAppID: Number,
    @JsonNotNull
    var userID: String,
    @JsonNotNull
    var userSig: String,
    var success: (() -> Unit)? = null,
    var fail: ((Number, String) -> Unit)? = null
) : UTSObject()
