/*
 * JSON-object form of the same request, whose IDs are lateinit, so reading one before it is set
 * throws.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AcceptApplicationOptionsJSONObject : UTSJSONObject() {
	lateinit var liveID: String
	lateinit var userID: String
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
