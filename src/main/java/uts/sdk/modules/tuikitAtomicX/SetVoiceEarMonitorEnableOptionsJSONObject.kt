package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSJSONObject

/**
 * Ear monitor switch options as a JSON object; enable defaults to false.
 */
open class SetVoiceEarMonitorEnableOptionsJSONObject : UTSJSONObject() {
    /**
     * Stays false when the script leaves enable out.
     */
    var enable: Boolean = false
}
