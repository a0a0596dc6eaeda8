/*
 * JSON-object form of this request; liveInfo is lateinit and throws if read before it is set,
 * while both callbacks stay null unless assigned.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CreateLiveOptionsJSONObject : UTSJSONObject() {
    lateinit var liveInfo: LiveInfoParam
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
