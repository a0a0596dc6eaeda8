/*
 * JSON-object form where seatIndex and timeout can be lateinit because Number is a reference type
 * rather than a primitive.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ApplyForSeatOptionsJSONObject : UTSJSONObject() {
	lateinit var liveID: String
	lateinit var seatIndex: Number
	lateinit var timeout: Number
	var extraInfo: String? = null
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
