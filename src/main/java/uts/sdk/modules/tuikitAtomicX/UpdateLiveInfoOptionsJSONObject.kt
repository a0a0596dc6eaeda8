/*
 * JSON-object form of UpdateLiveInfoOptions; callbacks are untyped UTSCallback values.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UpdateLiveInfoOptionsJSONObject : UTSJSONObject() {
    lateinit var liveInfo: LiveInfoParam

    /**
     * Names which liveInfo fields to update; reading it unassigned throws.
     */
    lateinit var modifyFlagList: UTSArray<LiveModifyFlag>

    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
