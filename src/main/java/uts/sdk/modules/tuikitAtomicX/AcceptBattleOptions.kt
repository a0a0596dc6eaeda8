/*
 * Carries a live ID and a battle ID, both required, plus optional callbacks, where fail receives
 * an error code and message.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class AcceptBattleOptions(
	@JsonNotNull
	open var liveID: String,
	@JsonNotNull
	open var battleID: String,
	open var success: (() -> Unit)? = null,
	open var fail: ((errCode: Number, errMsg: String) -> Unit)? = null,
) : UTSObject()
