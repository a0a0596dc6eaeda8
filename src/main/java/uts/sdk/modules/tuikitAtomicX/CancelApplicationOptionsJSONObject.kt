/*
 * Holds a live stream ID with optional success and fail callbacks as UTSCallback values.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class CancelApplicationOptionsJSONObject : UTSJSONObject() {

  lateinit var liveID: String

  var success: UTSCallback? = null

  var fail: UTSCallback? = null

}
