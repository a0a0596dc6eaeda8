/*
 * JSON-object form in which the lateinit IDs have no default, while both callbacks start as null.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AcceptInvitationOptionsJSONObject : UTSJSONObject() {
	lateinit var liveID: String
	lateinit var inviterID: String
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
