/*
 * JSON-object form of these arguments, where both lateinit IDs must be assigned before they are
 * read or Kotlin throws.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AcceptHostConnectionOptionsJSONObject : UTSJSONObject() {
	lateinit var liveID: String
	lateinit var fromHostLiveID: String
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
