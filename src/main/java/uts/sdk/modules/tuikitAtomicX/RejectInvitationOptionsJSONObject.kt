package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * @property {String}liveID - The unique identifier of the room
 * @property {String}inviterID - The user ID of the inviter
 *
 */
open class RejectInvitationOptionsJSONObject : UTSJSONObject() {
	/**
	 * Both IDs are lateinit; reading either before assignment throws.
	 */
	lateinit var liveID: String
	lateinit var inviterID: String
	/**
	 * Untyped UTSCallback, unlike the typed lambdas in RejectInvitationOptions.
	 */
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
