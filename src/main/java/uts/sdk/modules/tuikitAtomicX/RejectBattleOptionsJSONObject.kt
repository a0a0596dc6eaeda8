package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * @property {String}liveID - The unique identifier of the room
 * @property {String}battleID - The unique identifier of the PK
 *
 */
open class RejectBattleOptionsJSONObject : UTSJSONObject() {
	/**
	 * Both IDs are lateinit; reading either before assignment throws.
	 */
	lateinit var liveID: String
	lateinit var battleID: String
	/**
	 * Untyped UTSCallback, unlike the typed lambdas in RejectBattleOptions.
	 */
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
