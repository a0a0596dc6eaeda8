package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * @property {String}liveID - The unique identifier of the room
 *
 */
open class RefreshUsableGiftsOptions(
	@JsonNotNull
	var liveID: String,
	var success: (() -> Unit)? = null,
	var fail: ((code: Number, msg: String) -> Unit)? = null
) : UTSObject()
