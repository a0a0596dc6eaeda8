package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * @property {String}liveID - The unique identifier of the room
 * @property {String}inviterID - The user ID of the inviter
 *
 */
open class RejectInvitationOptions(
	@JsonNotNull
	var liveID: String,
	@JsonNotNull
	var inviterID: String,
	var success: (() -> Unit)? = null,
	var fail: ((code: Number, msg: String) -> Unit)? = null
) : UTSObject()
