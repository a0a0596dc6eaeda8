/*
 * JSON-object form of UnmuteMicrophoneOptions; callbacks are untyped UTSCallback values.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UnmuteMicrophoneOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit: reading unassigned throws.
     */
    lateinit var liveID: String

    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
