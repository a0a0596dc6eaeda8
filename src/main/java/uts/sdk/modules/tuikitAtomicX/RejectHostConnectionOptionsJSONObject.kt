package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * @property {String}liveID - The unique identifier of the room
 * @property {String}fromHostLiveID - The ID of the room
 *
 */
open class RejectHostConnectionOptionsJSONObject : UTSJSONObject() {
	/**
	 * Both IDs are lateinit; reading either before assignment throws.
	 */
	lateinit var liveID: String
	lateinit var fromHostLiveID: String
	/**
	 * Untyped UTSCallback, unlike the typed lambdas in RejectHostConnectionOptions.
	 */
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
