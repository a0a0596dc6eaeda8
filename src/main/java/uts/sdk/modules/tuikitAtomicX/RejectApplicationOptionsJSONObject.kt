package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * @property {String}liveID - The unique identifier of the room
 * @property {String}userID - The user ID of the audience to be rejected.
 *
 */
open class RejectApplicationOptionsJSONObject : UTSJSONObject() {
	/**
	 * Both IDs are lateinit; reading either before assignment throws.
	 */
	lateinit var liveID: String
	lateinit var userID: String
	/**
	 * Callbacks are untyped UTSCallback here, unlike the typed lambdas in
	 * RejectApplicationOptions.
	 */
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
