/*
 * Bundles two required string IDs with optional success and failure callbacks, and either callback
 * may stay null if unset.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AcceptApplicationOptions(
	@JsonNotNull
	open var liveID: String,
	@JsonNotNull
	open var userID: String,
	open var success: (() -> Unit)? = null,
	open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
) : UTSObject()
