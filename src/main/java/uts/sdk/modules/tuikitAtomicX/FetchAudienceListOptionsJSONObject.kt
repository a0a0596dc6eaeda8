/*
 * JSON-object options for an audience-list fetch, holding a live ID and optional success and fail
 * callbacks.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class FetchAudienceListOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading liveID before assignment throws, since lateinit has no default.
     */
    lateinit var liveID: String

    @get:JvmName("getSuccess")
    @set:JvmName("setSuccess")
    var success: UTSCallback? = null

    @get:JvmName("getFail")
    @set:JvmName("setFail")
    var fail: UTSCallback? = null
}
