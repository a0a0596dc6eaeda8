package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.Map
import io.dcloud.uts.UTSJSONObject

/**
 * JSON-side mirror of AppendLocalTipOptions; the required fields are lateinit and throw if read
 * while unset.
 */
open class AppendLocalTipOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID: String
    lateinit var sender: LiveUserInfoParam
    lateinit var sequence: Number
    lateinit var timestampInSecond: Number
    lateinit var messageType: String
    /**
     * The remaining fields are optional and stay null when unset, unlike the lateinit ones above.
     */
    var textContent: String? = null
    var extensionInfo: Map<String, String>? = null
    var businessID: String? = null
    var data: String? = null
}
