package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Update live meta data options (Kotlin)
 */
open class UpdateLiveMetaDataOptions (
    /**
     * Metadata string for the live
     */
    @JsonNotNull
    open var metaData: String,

    /**
     * Success callback
     */
    open var success: (() -> Unit)? = null,

    /**
     * Failure callback
     */
    open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,


) : UTSObject()
