/*
 * Holds a seat request where liveID, seatIndex and timeout are required, extraInfo is optional
 * text, and success or fail callbacks may be supplied.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ApplyForSeatOptions(
	@JsonNotNull
	open var liveID: String,
	@JsonNotNull
	open var seatIndex: Number,
	@JsonNotNull
	open var timeout: Number,
	open var extraInfo: String? = null,
	open var success: (() -> Unit)? = null,
	open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
) : UTSObject()
