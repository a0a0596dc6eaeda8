package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Update video quality options (Kotlin)
 */
open class UpdateVideoQualityOptions (
    /**
     * Video quality
     */
    @JsonNotNull
    open var quality: String,


) : UTSObject()
