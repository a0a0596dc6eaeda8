package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * @property {String}liveID - The unique identifier of the room
 * @property {String}userID - The user ID of the audience to be rejected.
 *
 */
open class RejectApplicationOptions(
	@JsonNotNull
	var liveID: String,
	@JsonNotNull
	var userID: String,
	var success: (() -> Unit)? = null,
	var fail: ((code: Number, msg: String) -> Unit)? = null
) : UTSObject()
