package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * Name of a live info field to be modified
 */
typealias LiveModifyFlag = String

/**
 * Update live info options (Kotlin)
 */
open class UpdateLiveInfoOptions (
    /**
     * Live info parameter
     */
    @JsonNotNull
    open var liveInfo: LiveInfoParam,

    /**
     * Modify flag list
     * - specifies which fields of liveInfo should be updated.
     */
    @JsonNotNull
    open var modifyFlagList: UTSArray<LiveModifyFlag>,

    /**
     * Success callback
     */
    open var success: (() -> Unit)? = null,

    /**
     * Failure callback
     */
    open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,


) : UTSObject()
