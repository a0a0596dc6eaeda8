/*
 * Pairs liveID with fromHostLiveID, both non-null, plus optional success and failure callbacks
 * that default to null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AcceptHostConnectionOptions(
	@JsonNotNull
	open var liveID: String,
	@JsonNotNull
	open var fromHostLiveID: String,
	open var success: (() -> Unit)? = null,
	open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
) : UTSObject()
