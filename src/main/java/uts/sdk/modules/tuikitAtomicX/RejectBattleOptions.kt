package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * @property {String}liveID - The unique identifier of the room
 * @property {String}battleID - The unique identifier of the PK
 *
 */
open class RejectBattleOptions(
	@JsonNotNull
	var liveID: String,
	@JsonNotNull
	var battleID: String,
	var success: (() -> Unit)? = null,
	var fail: ((code: Number, msg: String) -> Unit)? = null
) : UTSObject()
