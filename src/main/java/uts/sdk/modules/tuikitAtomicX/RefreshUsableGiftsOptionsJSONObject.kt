package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * @property {String}liveID - The unique identifier of the room
 *
 */
open class RefreshUsableGiftsOptionsJSONObject : UTSJSONObject() {
	/**
	 * Reading liveID before it is assigned throws, since it is lateinit.
	 */
	lateinit var liveID: String
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
