package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Unlock seat options (Kotlin)
 */
open class UnlockSeatOptions (
    /**
     * Room ID
     */
    @JsonNotNull
    open var liveID: String,

    /**
     * Seat index to unlock
     */
    @JsonNotNull
    open var seatIndex: Number,

    /**
     * Success callback
     */
    open var success: (() -> Unit)? = null,

    /**
     * Failure callback
     */
    open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,


) : UTSObject()
