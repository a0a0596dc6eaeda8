/*
 * Requires liveID, userID and targetIndex, each marked JsonNotNull; policy and both callbacks are
 * optional and default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class MoveUserToSeatOptions(
    @JsonNotNull
    var liveID: String,
    @JsonNotNull
    var userID: String,
    @JsonNotNull
    var targetIndex: Number,
    var policy: String? = null,
    var success: (() -> Unit)? = null,
    var fail: ((Number, String) -> Unit)? = null
) : UTSObject()
