/*
 * JSON-object form of the same request; liveID and userID are lateinit, so reading either before
 * it is assigned throws.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CloseRemoteMicrophoneOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID: String
    lateinit var userID: String
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
