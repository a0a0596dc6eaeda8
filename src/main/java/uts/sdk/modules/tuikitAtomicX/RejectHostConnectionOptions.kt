package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * @property {String}liveID - The unique identifier of the room
 * @property {String}fromHostLiveID - The ID of the room
 *
 */
open class RejectHostConnectionOptions(
	@JsonNotNull
	var liveID: String,
	@JsonNotNull
	var fromHostLiveID: String,
	var success: (() -> Unit)? = null,
	var fail: ((code: Number, msg: String) -> Unit)? = null
) : UTSObject()
