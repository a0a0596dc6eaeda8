/*
 * JSON-object options for a live-list fetch, holding the cursor, count and untyped UTSCallback
 * handlers.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class FetchLiveListOptionsJSONObject : UTSJSONObject() {
    /**
     * Reading either lateinit field before it is assigned throws.
     */
    lateinit var cursor: String
    lateinit var count: Number

    @get:JvmName("getSuccess")
    @set:JvmName("setSuccess")
    var success: UTSCallback? = null

    @get:JvmName("getFail")
    @set:JvmName("setFail")
    var fail: UTSCallback? = null
}
