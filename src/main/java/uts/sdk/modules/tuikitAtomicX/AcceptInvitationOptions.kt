/*
 * Holds a required liveID and inviterID with optional callbacks, where success takes no arguments
 * and fail gets a numeric code and message.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AcceptInvitationOptions(
	@JsonNotNull
	open var liveID: String,
	@JsonNotNull
	open var inviterID: String,
	open var success: (() -> Unit)? = null,
	open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
) : UTSObject()
