package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Volume options
 */
open class VolumeOptions(
    /**
     * Volume
     */
    @JsonNotNull
    open var volume: Number
) : UTSObject()
