/*
 * Pairs a required liveID and seatIndex with optional callbacks; fail receives a Number and a
 * String.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class LockSeatOptions(
    @JsonNotNull
    var liveID: String,
    @JsonNotNull
    var seatIndex: Number,
    var success: (() -> Unit)? = null,
    var fail: ((Number, String) -> Unit)? = null
) : UTSObject()
