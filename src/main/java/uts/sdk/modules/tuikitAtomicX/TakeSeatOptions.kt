package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Take seat options (Kotlin)
 */
open class TakeSeatOptions (
    /**
     * Room ID
     */
    @JsonNotNull
    open var liveID: String,

    /**
     * Seat index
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
