/*
 * JSON-object form of the battle arguments, with callbacks as untyped UTSCallback values that are
 * null until assigned.
 */
package uts.sdk.modules.tuikitAtomicX

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class AcceptBattleOptionsJSONObject : UTSJSONObject() {
	lateinit var liveID: String
	lateinit var battleID: String
	var success: UTSCallback? = null
	var fail: UTSCallback? = null
}
