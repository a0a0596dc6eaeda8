/*
 * JSON-object form of UpdateLiveMetaDataOptions; callbacks are untyped UTSCallback values.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class UpdateLiveMetaDataOptionsJSONObject : UTSJSONObject() {
    /**
     * Lateinit: reading unassigned throws.
     */
    lateinit var metaData: String

    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
