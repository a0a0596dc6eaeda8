package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * Ear monitor switch options
 */
open class SetVoiceEarMonitorEnableOptions(
    /**
     * Whether the ear monitor is on
     */
    @JsonNotNull
    open var enable: Boolean
) : UTSObject()
