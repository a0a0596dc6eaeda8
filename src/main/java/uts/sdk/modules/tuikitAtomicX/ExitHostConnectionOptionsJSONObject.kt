/*
 * JSON-object form; liveID must be assigned before it is read, and the callbacks stay null unless
 * set.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ExitHostConnectionOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID: String
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
