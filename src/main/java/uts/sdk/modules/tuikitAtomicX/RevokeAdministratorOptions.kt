/*
 * Holds the live ID and user ID for revoking an administrator, with an optional no-argument
 * success callback and a code-and-message failure callback.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RevokeAdministratorOptions(
    @JsonNotNull var liveID: String,
    @JsonNotNull var userID: String,
    var success: (() -> Unit)? = null,
    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
