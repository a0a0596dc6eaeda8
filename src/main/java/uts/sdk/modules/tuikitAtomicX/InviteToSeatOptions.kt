/*
 * Holds the arguments for inviting a user to a seat: liveID, inviteeID, seatIndex and timeout are
 * required and marked @JsonNotNull, while extraInfo and the success and fail callbacks are
 * optional.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

@Suppress("invisible_reference","invisible_member")
open class InviteToSeatOptions (
    @JsonNotNull
    open var liveID: String,
    @JsonNotNull
    open var inviteeID: String,
    @JsonNotNull
    open var seatIndex: Number,
    @JsonNotNull
    open var timeout: Number,
    open var extraInfo: String? = null,
    open var success: (() -> Unit)? = null,
    open var fail: ((errorCode: Number, errorMessage: String) -> Unit)? = null
): UTSObject() {
}
