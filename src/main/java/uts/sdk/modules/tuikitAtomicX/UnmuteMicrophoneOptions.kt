package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Unmute microphone options (Kotlin)
 */
open class UnmuteMicrophoneOptions (
    /**
     * Room ID
     */
    @JsonNotNull
    open var liveID: String,

    /**
     * Success callback
     */
    open var success: (() -> Unit)? = null,

    /**
     * Failure callback
     */
    open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,


) : UTSObject()
