/*
 * Holds a custom message send: live ID, business ID and data string, with optional success and
 * failure callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class SendCustomMessageOptions(
    @JsonNotNull var liveID: String,
    @JsonNotNull var businessID: String,
    @JsonNotNull var data: String,
    var success: (() -> Unit)? = null,
    var fail: ((errCode: Number, errMsg: String) -> Unit)? = null
) : UTSObject()
