/*
 * JSON-object form; liveID and battleID are lateinit, so reading either before assignment throws.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ExitBattleOptionsJSONObject : UTSJSONObject() {
    lateinit var liveID: String
    lateinit var battleID: String
    var success: UTSCallback? = null
    var fail: UTSCallback? = null
}
