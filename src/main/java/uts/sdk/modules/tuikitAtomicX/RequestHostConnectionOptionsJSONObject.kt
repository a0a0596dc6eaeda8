/*
 * Mirrors the host connection request fields as a UTSJSONObject, with untyped UTSCallback
 * callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class RequestHostConnectionOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit fields throw if read before being set, while extensionInfo defaults to null.
     */
    lateinit var liveID: String
    lateinit var targetHostLiveID: String
    lateinit var layoutTemplate: String
    lateinit var timeout: Number
    var extensionInfo: String? = null
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
